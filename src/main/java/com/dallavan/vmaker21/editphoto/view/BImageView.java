/*
 * AppCompatImageView that looks up an image resource in ThemeManager by its view id and shows it,
 * posting the lookup so that it runs after construction and not inside the constructor.
 */
package com.dallavan.vmaker21.editphoto.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.loading.ThemeManager;

public class BImageView extends AppCompatImageView {
    public BImageView(@NonNull Context context, @Nullable AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // post defers the lookup until after the constructor returns, so an id given later, for
        // example by setId in code, is used, unlike BImageFilterView, which looks up at once.
        post(this::applyImageResource);
    }

    public BImageView(@NonNull Context context, @Nullable AttributeSet attr) {
        super(context, attr);
        post(this::applyImageResource);
    }

    public BImageView(@NonNull Context context) {
        // Null attrs makes this the same as inflating with no XML attributes.
        super(context, null);
        post(this::applyImageResource);
    }

    public final void applyImageResource() {
        int idView = getId();
        // Image resource mapped to this view's id; -1 means none
        int id = ThemeManager.getInstance().getColor(idView);
        if (id != -1) {
            setImageResource(id);
        }
    }
}

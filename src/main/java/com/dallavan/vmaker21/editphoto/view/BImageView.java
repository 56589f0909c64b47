package com.dallavan.vmaker21.editphoto.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import f.m0;
import f.o0_2;

import app.loading.ThemeManager;

public class BImageView extends AppCompatImageView {
    public BImageView(@m0 Context context, @o0_2 AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        post(this::applyImageResource);
    }

    public BImageView(@m0 Context context, @o0_2 AttributeSet attr) {
        super(context, attr);
        post(this::applyImageResource);
    }

    public BImageView(@m0 Context context) {
        super(context, null);
        post(this::applyImageResource);
    }

    /**
     * Run through post from each constructor, so it uses an id set with setId after construction,
     * unlike BImageFilterView.
     */
    public final void applyImageResource() {
        int idView = getId();
        // Image resource mapped to this view's id; -1 means none
        int id = ThemeManager.getInstance().getColor(idView);
        if (id != -1) {
            setImageResource(id);
        }
    }
}

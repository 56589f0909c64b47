/*
 * ImageFilterView that, inside each constructor, asks ThemeManager for an image resource keyed by
 * its own view id and shows it when one is mapped.
 */
package com.dallavan.vmaker21.editphoto.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.utils.widget.ImageFilterView;

import app.loading.ThemeManager;

public class BImageFilterView extends ImageFilterView {
    public BImageFilterView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        applyImageResource();
    }

    public BImageFilterView(Context context, AttributeSet attr) {
        super(context, attr);
        applyImageResource();
    }

    public BImageFilterView(Context context) {
        super(context);
        applyImageResource();
    }

    public final void applyImageResource() {
        // This runs inside the constructor, so the id is whatever super applied from the XML
        // attributes; a view built in code has no id yet.
        int idView = getId();
        // Image resource mapped to this view's id; -1 means none
        int id = ThemeManager.getInstance().getColor(idView);
        if (id != -1) {
            setImageResource(id);
        }
    }
}

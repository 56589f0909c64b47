/*
 * After the superclass set-up, each constructor calls applyFont, which reads the Catamaran medium
 * face from the app's assets and sets it, overriding any typeface given in XML or by a style.
 */
package com.dallavan.vmaker21.custom.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Like TextViewRegular, with the Catamaran medium face.
 */
public class TextViewMedium extends AppCompatTextView {
    public TextViewMedium(@NonNull Context context) {
        // Null attributes mean nothing from XML applies here.
        super(context, null);
        applyFont();
    }

    public TextViewMedium(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TextViewMedium(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /**
     * Final, so the constructors always run this version, whatever a subclass overrides.
     */
    public final void applyFont() {
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/Catamaran-Medium.ttf");
        this.setTypeface(typeface);
    }
}

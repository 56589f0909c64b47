/*
 * Each constructor runs applyFont after the superclass set-up, so the Catamaran light face from
 * the app's assets replaces whatever typeface the XML attributes or style chose.
 */
package com.dallavan.vmaker21.custom.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Like TextViewRegular, with the Catamaran light face.
 */
public class TextViewLight extends AppCompatTextView {
    public TextViewLight(@NonNull Context context) {
        // No attribute set is passed, so only the default style applies before the font is set.
        super(context, null);
        applyFont();
    }

    public TextViewLight(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TextViewLight(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /**
     * Final, so no subclass can change what the constructors run.
     */
    public final void applyFont() {
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/Catamaran-Light.ttf");
        this.setTypeface(typeface);
    }
}

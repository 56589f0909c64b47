/*
 * A text view that sets one asset font as its typeface from each of its three constructors by
 * calling applyFont.
 */
package com.dallavan.vmaker21.custom.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class TextViewTitle extends AppCompatTextView {
    public TextViewTitle(@NonNull Context context) {
        super(context, null);
        applyFont();
    }

    public TextViewTitle(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }
    public TextViewTitle(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /**
     * Runs after the super constructor, so any typeface from XML is overridden; each call reads
     * the asset anew and throws if the file is missing.
     */
    public final void applyFont() {
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/Catamaran-Medium.ttf");
        this.setTypeface(typeface);
    }
}

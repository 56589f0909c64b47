/*
 * A text view whose constructors each end by calling applyFont, which sets one asset font as its
 * typeface.
 */
package com.dallavan.vmaker21.custom.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class TextViewSemibold extends AppCompatTextView {
    public TextViewSemibold(@NonNull Context context) {
        super(context, null);
        applyFont();
    }

    public TextViewSemibold(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TextViewSemibold(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /**
     * Called from every constructor after the super call, so the typeface replaces whatever the
     * XML attributes set; each call creates a new Typeface from the asset file.
     */
    public final void applyFont() {
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/SVN-Poppins-SemiBold.ttf");
        this.setTypeface(typeface);
    }
}

/*
 * A text view whose three constructors each call applyFont, so a layout or code gets the same
 * typeface whichever constructor builds it.
 */
package com.dallavan.vmaker21.custom.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class TextViewPoppinsRegular extends AppCompatTextView {
    public TextViewPoppinsRegular(@NonNull Context context) {
        super(context, null);
        applyFont();
    }

    public TextViewPoppinsRegular(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TextViewPoppinsRegular(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /**
     * Loads the typeface from the assets folder on every call, so each new view reads the file
     * again; a missing asset makes Typeface.createFromAsset throw and construction fail.
     */
    public final void applyFont() {
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/SVN-Poppins-Regular.ttf");
        this.setTypeface(typeface);
    }
}

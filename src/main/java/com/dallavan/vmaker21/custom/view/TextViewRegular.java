/*
 * A text view that loads one fixed asset font in applyFont and sets it as its typeface, from all
 * three constructors alike.
 */
package com.dallavan.vmaker21.custom.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class TextViewRegular extends AppCompatTextView {
    public TextViewRegular(@NonNull Context context) {
        super(context, null);
        applyFont();
    }

    public TextViewRegular(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TextViewRegular(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /**
     * The font is read from assets on each call with no cache; the path is relative to the assets
     * root, and a missing file makes createFromAsset throw.
     */
    public final void applyFont() {
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/Catamaran-Regular.ttf");
        this.setTypeface(typeface);
    }
}

/*
 * Paint subclass with constructors that also set a PorterDuff transfer mode, an alpha setter that
 * clamps its input to 0–255, and a text-locale setter that does nothing.
 */
package graphics.compat;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.NonNull;

import androidx.core.math.MathUtils;

public class CompatPaint extends Paint {
    public CompatPaint() {
    }

    public CompatPaint(int flags) {
        super(flags);
    }


    public CompatPaint(PorterDuff.Mode mode) {
        super();
        setXfermode(new PorterDuffXfermode(mode));
    }

    public CompatPaint(int flags, PorterDuff.Mode mode) {
        super(flags);
        setXfermode(new PorterDuffXfermode(mode));
    }

    /**
     * Below API 30 the alpha is written straight into the color's top byte, keeping the RGB part:
     * color 0x80FF0000 with a = 300 clamps to 255 and becomes 0xFFFF0000.
     */
    @Override
    public void setAlpha(int a) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            int colorWithAlpha = getColor();
            int newAlpha = MathUtils.clamp(a, 0, 255);
            colorWithAlpha = colorWithAlpha & 0x00FFFFFF | (newAlpha << 24);
            setColor(colorWithAlpha);
        } else {
            super.setAlpha(MathUtils.clamp(a, 0, 255));
        }
    }

    @Override
    public void setTextLocales(@NonNull LocaleList locales) {
        // Text locales are intentionally ignored.
    }
}

/*
 * Static helpers for dimension conversion, screen width, localized labels for text styles and
 * sticker animations, sticker icons, colors and a filter for name input. Most of them read a
 * shared application context set by init.
 */
package app.ui.helper;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.dallavan.vmaker21.custom.view.timelineview.BaseInfo;
import com.dallavan.vmaker21.custom.view.timelineview.EffectInfo;
import com.dallavan.vmaker21.custom.view.timelineview.TextStickerInfo;
import com.bstech.slideshow.videomaker.R;

import app.media2.GlobalToast;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

import java.util.Objects;

/**
 * Static UI helpers. init must run first: methods reading appContext throw before it, except
 * getScreenWidth and getColor.
 */
public class UiHelper {
    /**
     * Holds the application context rather than an activity, so keeping it in a static field does
     * not keep an activity alive.
     */
    public static Context appContext;
    public static String logTag = "c";

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static int getSpacing12() {
        // getDimension returns pixels as a float, and the cast truncates the fraction.
        return (int) appContext.getResources().getDimension(R.dimen._12sdp);
    }

    /**
     * Truncates toward zero: density 1.5 times 3 dp is 4.5, which gives 4. It reads system
     * resources, so it works before init.
     */
    public static int dpToPxFloor(float dp) {
        return (int) (Resources.getSystem().getDisplayMetrics().density * dp);
    }

    /**
     * Returns 0 when init has not run or no WindowManager is available.
     */
    public static int getScreenWidth() {
        if (UiHelper.appContext == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) UiHelper.appContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 0;
        }
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int spToPx(float sp) {
        // The user's font scale applies. The result is
        // truncated.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, sp, appContext.getResources().getDisplayMetrics()
        );
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values: density 1.5
        // times 3 dp is 4.5, plus 0.5 gives 5, where dpToPxFloor gives 4.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    // Maps a text style key to its localized label
    public static String getTextStyleName(String name) {
        // A null key throws NullPointerException. Keys match case-sensitively, and any key not
        // listed gives an empty string.
        Objects.requireNonNull(name);
        switch (name) {
            case "Cute":
                return appContext.getString(R.string.text_cute);
            case "Love":
                return appContext.getString(R.string.text_love);
            case "Color":
                return appContext.getString(R.string.text_color);
            case "Title":
                return appContext.getString(R.string.text_title);
            case "Bubble":
                return appContext.getString(R.string.text_bubble);
            default:
                return "";
        }
    }

    /**
     * Maps animation types 0 to 5 to localized labels, and any other value to an empty string.
     */
    public static String getAnimationName(int animationType) {
        if (animationType == 0) {
            return appContext.getString(R.string.animation_sticker_none);
        }
        if (animationType == 1) {
            return appContext.getString(R.string.animation_sticker_fade);
        }
        if (animationType == 2) {
            return appContext.getString(R.string.animation_sticker_flip_hori);
        }
        if (animationType == 3) {
            return appContext.getString(R.string.animation_sticker_flip_verti);
        }
        if (animationType == 4) {
            return appContext.getString(R.string.animation_sticker_zoom);
        }
        if (animationType != 5) {
            return "";
        }
        return appContext.getString(R.string.animation_sticker_translate_top);
    }

    /**
     * A null argument fails both instanceof checks, so it gets the effect icon, like EffectInfo
     * and any other type.
     */
    public static int getStickerIcon(BaseInfo baseInfo) {
        if (baseInfo instanceof EffectInfo) {
            return R.drawable.ic_add_effect;
        }
        if (baseInfo instanceof TextStickerInfo) {
            return R.drawable.ic_text;
        }
        return R.drawable.ic_add_effect;
    }

    /**
     * Builds a filter that allows only letters, digits, underscore, hyphen and space characters,
     * caps the length at maxLength and shows errorMsg as a toast when input is refused. Under the
     * InputFilter contract, returning "" rejects the change, returning a CharSequence replaces the
     * typed text and returning null accepts it unchanged.
     */
    public static final InputFilter createNameFilter(final Context context, final int maxLength, String errorMsg) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // One disallowed character rejects the whole inserted text without a toast; the
                // loop advances start, so later steps use source.length().
                for (; start < end; start++) {
                    char c = source.charAt(start);
                    if (!Character.isLetterOrDigit(c)
                            && !Character.toString(c).equals("_")
                            && !Character.toString(c).equals("-")
                            && !Character.isSpaceChar(c))
                        return "";
                }

                // The insertion point is already at or past the limit, for example dstart 10 with
                // maxLength 10.
                if (dstart >= maxLength) { // limit full
                    GlobalToast.showText(context, errorMsg);
                    return "";
                } else if ((source.length() >= maxLength - dstart)) { // trim to the remaining room
                    return source.toString().substring(0, maxLength - dstart);
                }

                // Resulting length is the dest length minus the replaced span plus the source: a
                // dest of length 9 plus "ab" inserted at 0 gives 11 > 10, so it is rejected with a
                // toast.
                if (dest.length() - (dend - dstart) + source.length() > maxLength) {
                    GlobalToast.showText(context, errorMsg);
                    return "";
                }

                return null;
            }
        };
    }

    @ColorInt
    public static int getColor(@ColorRes int colorRes) {
        Context context = appContext;
        if (context == null) {
            return -1;
        }
        // Without init it returns -1, which as a ColorInt is 0xFFFFFFFF, opaque white.
        return context.getResources().getColor(colorRes);
    }
}

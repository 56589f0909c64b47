package transformer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Home tabs: the page leaving fades and shrinks a little while the next one slides in.
 */
public class TabPageTransformer implements ViewPager2.PageTransformer {

    private static final float MIN_SCALE = 0.9f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        float offset = Math.abs(position);
        if (offset >= 1f) {
            page.setAlpha(0f);
            return;
        }
        float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - offset);
        page.setAlpha(1f - offset);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}

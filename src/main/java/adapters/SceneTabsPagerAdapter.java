/*
 * Feeds a fragment pager with three scene-editor pages built from the same SceneMode and from a
 * style listener. getItem creates the photo, duration or style fragment for a position. TITLES
 * gives both the page count and the tab titles, so its order must match the switch in getItem.
 * setStyleListener must run before the style page is first created, because only then is the
 * listener passed into the fragment.
 */
package adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.fragment.DurationTabFragment;
import app.fragment.EditPhotoTabFragment;
import app.fragment.StyleTabFragment;
import com.dallavan.vmaker21.model.SceneMode;
import com.bstech.slideshow.videomaker.R;

/**
 * Tabs of the scene editor: photos (0), duration (1) and style (2). The pager tags each page
 * "android:switcher:&lt;pager id&gt;:&lt;position&gt;", which is how the activity finds them.
 */
public class SceneTabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * The array's length, 3, is the page count, and its order has to match the cases in getItem.
     */
    private static final int[] TITLES = {R.string.scene_tab_photos, R.string.scene_tab_duration, R.string.scene_tab_style};

    public Context context;
    public SceneMode sceneMode;
    public SceneStyleAdapter.OnStyleSelectedListener styleListener;

    public SceneTabsPagerAdapter(@NonNull FragmentManager fm, Context context, SceneMode sceneMode) {
        // Only the visible page is moved to RESUMED; the other pages stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.sceneMode = sceneMode;
    }

    /**
     * getItem reads this field only when the pager first creates page 2. A listener set after that
     * does not reach an existing style fragment, because FragmentPagerAdapter reuses the fragment
     * it finds by tag.
     */
    public void setStyleListener(SceneStyleAdapter.OnStyleSelectedListener styleListener) {
        this.styleListener = styleListener;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return EditPhotoTabFragment.newInstance(sceneMode);
            case 1:
                return DurationTabFragment.newInstance(sceneMode);
            // The default case covers position 2 and any index beyond it.
            default:
                return StyleTabFragment.newInstance(styleListener);
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes TITLES directly, so a position outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        return context.getString(TITLES[position]);
    }
}

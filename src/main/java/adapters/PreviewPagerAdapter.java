/*
 * Builds the preview screen's tab pages for a ViewPager2, one per entry of
 * ThemeManager.PREVIEW_MENU_IDS. createFragment looks up the string id at the given position and
 * creates the matching fragment. Scene, sticker and effect pages get data supplied to the
 * constructor, and sticker and effect pages also get the total duration read from the host
 * activity. The public menu constants are computed once, when the class is initialized, through
 * ThemeManager.indexOfPreviewMenu, so callers can locate a tab by its menu string rather than by a
 * fixed number.
 */
package adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.fragment.BackgroundFragment;
import app.fragment.EffectFragment;
import app.fragment.MusicFragment;
import app.fragment.SceneFragment;
import app.fragment.StickerFragment;
import app.fragment.ThemeFragment;
import app.fragment.ThemeFragment2;
import app.media2.ThemeManager;
import app.ui.base.BaseFragment;

import com.dallavan.vmaker21.activity.PreviewActivity;
import com.dallavan.vmaker21.custom.view.timelineview.BaseInfo;
import com.dallavan.vmaker21.model.SceneMode;
import com.bstech.slideshow.videomaker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager2 adapter for the preview menu tabs.
 */
public class PreviewPagerAdapter extends FragmentStateAdapter {
    /**
     * Cast to PreviewActivity inside createFragment, so the adapter only works when this is that
     * activity; anything else throws ClassCastException when a scene, sticker or effect page is
     * built.
     */
    private Context context;
    private int type;
    private List<BaseInfo> effectList;
    /**
     * Passed to StickerFragment after a cast to ArrayList, so the list handed in must be an
     * ArrayList; effectList has the same requirement.
     */
    private List<BaseInfo> stickerList;
    private List<SceneMode> sceneModes;

    public static final int SCENE_MENU = ThemeManager.indexOfPreviewMenu(R.string.ScenePreviewMenu);
    public static final int STICKER_MENU = ThemeManager.indexOfPreviewMenu(R.string.StickerPreviewMenu);
    public static final int EFFECT_MENU = ThemeManager.indexOfPreviewMenu(R.string.EffectPreviewMenu);
    public static final int THEME_MENU = ThemeManager.indexOfPreviewMenu(R.string.ThemePreviewMenu);
    public static final int BG_MENU = ThemeManager.indexOfPreviewMenu(R.string.BgPreviewMenu);
    public static final int MUSIC_MENU = ThemeManager.indexOfPreviewMenu(R.string.MusicPreviewMenu);
    public static final int FRAME_MENU = ThemeManager.indexOfPreviewMenu(R.string.FramePreviewMenu);
    /**
     * Equals getItemCount, since both read the length of PREVIEW_MENU_IDS.
     */
    public static final int MENU_COUNT = ThemeManager.PREVIEW_MENU_IDS.length;

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Starts with a scene page so that a menu id matching no case still yields a fragment; for
        // the scene id it is simply built again below.
        BaseFragment fragment = SceneFragment.newInstance(sceneModes, (PreviewActivity) context, type);
        switch (ThemeManager.PREVIEW_MENU_IDS[position]) {
            case R.string.ScenePreviewMenu:
                fragment = SceneFragment.newInstance(sceneModes, (PreviewActivity) context, type);
                break;
            case R.string.StickerPreviewMenu:
                fragment = StickerFragment.newInstance(((PreviewActivity) context).getTotalDuration(), (ArrayList<BaseInfo>) stickerList);
                break;
            case R.string.EffectPreviewMenu:
                fragment = EffectFragment.newInstance(((PreviewActivity) context).getTotalDuration(), (ArrayList<BaseInfo>) effectList);
                break;
            case R.string.ThemePreviewMenu:
                fragment = ThemeFragment2.newInstance();
                break;
            case R.string.BgPreviewMenu:
                fragment = BackgroundFragment.newInstance();
                break;
            case R.string.MusicPreviewMenu:
                fragment = MusicFragment.newInstance();
                break;
            case R.string.FramePreviewMenu:
                fragment = ThemeFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getItemCount() {
        return ThemeManager.PREVIEW_MENU_IDS.length;
    }

    public PreviewPagerAdapter(@NonNull FragmentActivity fragmentActivity, Context context, List<SceneMode> sceneModes, List<BaseInfo> effectList, List<BaseInfo> stickerList, int type) {
        super(fragmentActivity);
        this.context = context;
        this.type = type;
        this.sceneModes = sceneModes;
        this.effectList = effectList;
        this.stickerList = stickerList;
    }
}

/*
 * Supplies two ViewPager2 pages for a template: page 0 is a MusicCutFragment built from the
 * template model, and page 1 is a BackgroundPickerFragment. getPageTitle gives the matching tab
 * labels, read from resources for page 0 and fixed as "BG" for page 1. createTabFragment builds
 * the same fragments as createFragment, falling back to the page 0 fragment for other positions.
 */
package adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.fragment.BackgroundPickerFragment;
import app.fragment.MusicCutFragment;

import com.dallavan.vmaker21.model.TemplateModel;
import com.bstech.slideshow.videomaker.R;

public class TemplatePagerAdapter extends FragmentStateAdapter {

    public static final int TAB_MAIN = 0;
    public static final int TAB_MUSIC = 1;
    public static final int TAB_BACKGROUND = 2;

    public TemplateModel templateModel;
    public Context context;

    public TemplatePagerAdapter(@NonNull FragmentActivity fragment, Context context, TemplateModel model) {
        super(fragment);
        this.templateModel = model;
        this.context = context;
    }

    public Fragment createTabFragment(int position) {
        // Created before the switch so any position other than TAB_MUSIC ends up with the template
        // fragment.
        Fragment fragment = MusicCutFragment.newInstance(templateModel);
        switch (position) {
            case TAB_MAIN:
                fragment = MusicCutFragment.newInstance(templateModel);
                break;

            case TAB_MUSIC:
                fragment = BackgroundPickerFragment.newInstance();
                break;
        }
        return fragment;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;
        switch (position) {
            // Any position outside 0 and 1 falls through to TAB_MAIN, so a fragment is always
            // returned.
            default:
            case TAB_MAIN:
                fragment = MusicCutFragment.newInstance(templateModel);
                break;

            case TAB_MUSIC:
                fragment = BackgroundPickerFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getItemCount() {
        // Fixed at two pages, so only positions 0 and 1 are ever created by ViewPager2.
        return 2;
    }

    public int getTabCount() {
        return 2;
    }

    public CharSequence getPageTitle(int position) {
        // Positions other than 0 and 1 return an empty title.
        String title = "";
        switch (position) {
            case TAB_MAIN:
                title = context.getString(R.string.music);
                break;

            case TAB_MUSIC:
                title = "BG";
                break;
        }

        return title;
    }
}

/*
 * Supplies the three main tab pages of a ViewPager2: position 1 is the grid page, 2 is the
 * template page, and 0 or any other position is the home page.
 */
package adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.fragment.GridFragment;
import app.fragment.HomeFragment;
import app.fragment.TemplateFragment;

/**
 * ViewPager2 adapter for the home, grid and template tabs.
 */
public class TabPagerAdapter extends FragmentStateAdapter {
    public static final int PAGE_0 = 0;
    public static final int PAGE_1 = 1;
    public static final int PAGE_2 = 2;
    public static final int PAGE_3 = 3;

    public TabPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case PAGE_1:
                return GridFragment.newInstance();
            case PAGE_2:
                return TemplateFragment.newInstance();
            case PAGE_0:
            default:
                return HomeFragment.newInstance();
        }
    }

    @Override
    public int getItemCount() {
        // Pages are limited to positions 0 to 2, so createFragment is asked only for those.
        return 3;
    }
}

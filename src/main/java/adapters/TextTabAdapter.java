/*
 * Builds the five text-sticker styling pages for a ViewPager2, hosted by either a fragment or an
 * activity. Each page is created for the same TextSticker and given one of the five listeners
 * stored by setListeners: text color, background color, border color, shadow and text style.
 * Listeners are read when a page is created, so setListeners must run before the pager asks for
 * pages; otherwise those pages receive whatever the fields held then, which is null at first.
 */
package adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.dallavan.vmaker21.fragment.text.ColorBackgroundFragment;
import com.dallavan.vmaker21.fragment.text.ColorBorderFragment;
import com.dallavan.vmaker21.fragment.text.ShadowFragment;
import com.dallavan.vmaker21.fragment.text.TextColorFragment;
import com.dallavan.vmaker21.fragment.text.TextStyleFragment;

import sticker.text.TextSticker;

/**
 * ViewPager2 adapter for the text sticker style tabs.
 */
public class TextTabAdapter extends FragmentStateAdapter {
    /**
     * Matches the fixed count returned by getItemCount.
     */
    public static final int TAB_COUNT = 5;
    public static final int TAB_0 = 0;
    public static final int TAB_1 = 1;
    public static final int TAB_2 = 2;
    public static final int TAB_3 = 3;
    public static final int TAB_4 = 4;
    private Context context;
    private TextSticker textSticker;
    private TextColorFragment.OnColorSelectListener colorTextListener;
    private ColorBackgroundFragment.BackgroundListener backgroundColorListener;
    private ColorBorderFragment.BorderListener borderColorListener;
    private ShadowFragment.ShadowListener shadowListener;
    private TextStyleFragment.TextStyleListener alignListener;
    private int tabIndex;

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Starts as the text color page so a position outside 0 to 4 still returns a fragment.
        Fragment fragment = TextColorFragment.newInstance(textSticker).setListener(colorTextListener);
        switch (position) {
            case 0:
                fragment = TextColorFragment.newInstance(textSticker).setListener(colorTextListener);
                break;
            case 1:
                fragment = ColorBackgroundFragment.newInstance(textSticker).setListener(backgroundColorListener);
                break;
            case 2:
                fragment = ColorBorderFragment.newInstance(textSticker).setListener(borderColorListener);
                break;
            case 3:
                fragment = ShadowFragment.newInstance(textSticker).setListener(shadowListener);
                break;
            case 4:
                fragment = TextStyleFragment.newInstance(textSticker).setListener(alignListener);
                break;
        }
        return fragment;
    }

    @Override
    public int getItemCount() {
        return 5;
    }

    /**
     * @param position position
     * @return the position, used as the item id
     */
    @Override
    public long getItemId(int position) {
        // FragmentStateAdapter keys each page's fragment and saved state by this id, so with ids
        // equal to positions, tab 2 is always the border color page.
        return position;
    }
    public TextTabAdapter(@NonNull Fragment fragment, Context context, TextSticker textSticker) {
        super(fragment);
        this.context = context;
        this.textSticker = textSticker;
    }
    public TextTabAdapter(@NonNull FragmentActivity fragmentActivity, Context context, TextSticker textSticker) {
        super(fragmentActivity);
        this.context = context;
        this.textSticker = textSticker;
    }
    /**
     * Only stores the references; pages already created keep the listeners they were given and are
     * not updated.
     */
    public void setListeners(TextColorFragment.OnColorSelectListener onColorChildTextListener, ColorBackgroundFragment.BackgroundListener colorChildBackgroundFragment, ColorBorderFragment.BorderListener colorChildBorderListener, ShadowFragment.ShadowListener shadowListener, TextStyleFragment.TextStyleListener
            onTextAlignListener) {
        this.colorTextListener = onColorChildTextListener;
        this.backgroundColorListener = colorChildBackgroundFragment;
        this.borderColorListener = colorChildBorderListener;
        this.shadowListener = shadowListener;
        this.alignListener = onTextAlignListener;
    }
}

/*
 * Hosts a horizontal row of tab titles above a ViewPager2 of style pages for a text sticker.
 * loadData runs setupTabs, which fills the five titles, attaches the TextFunctionAdapter and then
 * the TextTabAdapter pages. Tapping a title selects the page at that same index, since swiping is
 * switched off. The pages report through the listener interfaces this fragment implements, and
 * each event is passed on unchanged to a StyleListener. updateSticker pushes a new sticker into
 * whichever pages already exist, found by their ViewPager2 tags.
 */
package com.dallavan.vmaker21.fragment.text;

import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bs.tech.hsticker2.text.ColorItem;
import com.bstech.slideshow.videomaker.R;

import java.util.ArrayList;
import java.util.List;

import adapters.TextTabAdapter;
import app.ui.base.BaseFragment;
import sticker.text.TextSticker;

/**
 * The title row reports through OnFunctionSelectListener; the other five interfaces belong to page
 * fragments, which setListeners wires to this fragment.
 */
public class TextStyleTabsFragment extends BaseFragment implements TextColorFragment.OnColorSelectListener, TextFunctionAdapter.OnFunctionSelectListener, ColorBackgroundFragment.BackgroundListener, ColorBorderFragment.BorderListener, ShadowFragment.ShadowListener, TextStyleFragment.TextStyleListener {

    public static final String TAG = TextStyleTabsFragment.class.getSimpleName();
    public RecyclerView recyclerView;
    public ViewPager2 viewPager;
    public TextFunctionAdapter tabAdapter;
    public TextTabAdapter pagerAdapter;
    public List<String> tabTitles = new ArrayList<>();
    public TextSticker textSticker;
    public int currentTab = 0;

    public static TextStyleTabsFragment newInstance(TextSticker textSticker) {
        TextStyleTabsFragment fragment = new TextStyleTabsFragment();
        fragment.textSticker = textSticker;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_text_color, container, false);
    }

    @Override
    public void initViews(View view) {
        viewPager = view.findViewById(R.id.fragment_text_color);
        recyclerView = view.findViewById(R.id.recycler_view);
    }

    @Override
    public void initListeners(View view) {
    }

    /**
     * Appends the five titles in display order. The list is created along with the fragment
     * instance, not with each view.
     */
    public final void addTabTitles() {
        tabTitles.add(getString(R.string.text));
        tabTitles.add(getString(R.string.background));
        tabTitles.add(getString(R.string.border));
        tabTitles.add(getString(R.string.shadow));
        tabTitles.add(getString(R.string.align));
    }

    /**
     * Needs viewPager from initViews, or setAdapter throws.
     */
    public void setupViewPager() {
        pagerAdapter = new TextTabAdapter(this, requireContext(), textSticker);
        pagerAdapter.setListeners(this, this, this, this, this);
        viewPager.setAdapter(pagerAdapter);
        // There are five pages and a limit of 4, so every page is within 4 of the current one;
        // from page 0, page 4 is exactly 4 away. All pages are therefore created and kept, and
        // updateSticker can reach them.
        viewPager.setOffscreenPageLimit(4);
        // With swiping off, only onFunctionSelected changes the page.
        viewPager.setUserInputEnabled(false);
    }

    /**
     * Returns null for a page that has not been created yet. The instanceof checks in
     * updateSticker treat that as false and skip the page.
     */
    public Fragment findTabFragment(int tabIndex) {
        // Pages of the ViewPager2 adapter are tagged "f" + position
        String tag = "f" + tabIndex;
        return getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The transaction goes on the back stack under the fragment's class name.
     * commitAllowingStateLoss avoids the exception a plain commit throws once state has been
     * saved.
     */
    public final void showFragment(Fragment fragment) {
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_text_color, fragment);
        transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Titles are added before TextFunctionAdapter is built, and the pager is set up last.
     * recyclerView must already be set by initViews.
     */
    public final void setupTabs(View view) {
        addTabTitles();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        tabAdapter = new TextFunctionAdapter(requireContext(), tabTitles, this);
        recyclerView.setAdapter(tabAdapter);
        setupViewPager();
    }

    @Override
    public void loadData(View view) {
        setupTabs(view);
    }

    /**
     * A null sticker is ignored and the old one kept. Each index is matched to the page type
     * expected there, and a page that is missing or of another type is skipped. Index 0 gets
     * setTextSticker and index 4 gets setSticker; the rest get updateSticker.
     */
    public void updateSticker(TextSticker textSticker) {
        if (textSticker == null) return;
        this.textSticker = textSticker;

        Fragment f0 = findTabFragment(0);
        if (f0 instanceof TextColorFragment) ((TextColorFragment) f0).setTextSticker(textSticker);

        Fragment f1 = findTabFragment(1);
        if (f1 instanceof ColorBackgroundFragment) ((ColorBackgroundFragment) f1).updateSticker(textSticker);

        Fragment f2 = findTabFragment(2);
        if (f2 instanceof ColorBorderFragment) ((ColorBorderFragment) f2).updateSticker(textSticker);

        Fragment f3 = findTabFragment(3);
        if (f3 instanceof ShadowFragment) {
            ((ShadowFragment) f3).updateSticker(textSticker);
        }

        Fragment f4 = findTabFragment(4);
        if (f4 instanceof TextStyleFragment) {
            ((TextStyleFragment) f4).setSticker(textSticker);
        }
    }

    /**
     * Returns this so the caller can create and wire the fragment in one expression, as
     * TextPagerAdapter.createFragment does. While no listener is set, every page event is dropped.
     */
    public TextStyleTabsFragment setListener(StyleListener listener) {
        this.listener = listener;
        return this;
    }

    /// INFO: callback communication
    public StyleListener listener = null;

    /**
     * Passing false switches pages without the scroll animation, and the title's position is used
     * directly as the page index.
     */
    @Override
    public void onFunctionSelected(int position) {
        viewPager.setCurrentItem(position, false);
    }

    /**
     * From here down, each callback forwards its arguments unchanged to the StyleListener method
     * of the same name when a listener is set, and does nothing otherwise.
     */
    @Override
    public void onColorPicked(ColorItem colorItem, int position) {
        if (listener != null) listener.onColorPicked(colorItem, position);
    }

    @Override
    public void onAllCapsChanged(boolean isAllCaps) {
        if (listener != null) listener.onAllCapsChanged(isAllCaps);
    }

    /**
     * The three colour callbacks are forwarded under their own names, so each page's colour reaches
     * the property it names.
     */
    @Override
    public void onShadowColorSelected(ColorItem colorItem, int position) {
        if (listener != null) {
            listener.onShadowColorSelected(colorItem, position);
        }
    }

    @Override
    public void onLetterSpacingChanged(float spacing) {
        if (listener != null) {
            listener.onLetterSpacingChanged(spacing);
        }
    }

    @Override
    public void onUnderlineChanged(boolean isEnabled) {
        if (listener != null) {
            listener.onUnderlineChanged(isEnabled);
        }
    }

    @Override
    public void onStyleReset() {
        if (listener != null) listener.onStyleReset();
    }

    @Override
    public void onAlignmentChanged(Layout.Alignment alignment) {
        if (listener != null) listener.onAlignmentChanged(alignment);
    }

    @Override
    public void onLineSpacingChanged(float spacing) {
        if (listener != null) {
            listener.onLineSpacingChanged(spacing);
        }
    }

    @Override
    public void onBorderColorSelected(ColorItem colorItem, int position) {
        if (listener != null) {
            listener.onBorderColorSelected(colorItem, position);
        }
    }

    @Override
    public void onBackgroundColorSelected(ColorItem colorItem, int position) {
        if (listener != null) {
            listener.onBackgroundColorSelected(colorItem, position);
        }
    }

    @Override
    public void onOpacityChanged(int opacity) {
        if (listener != null) {
            listener.onOpacityChanged(opacity);
        }
    }

    @Override
    public void onStyleChanged(int style) {
        if (listener != null) {
            listener.onStyleChanged(style);
        }
    }

    @Override
    public void onRadiusChanged(int radius) {
        if (listener != null) {
            listener.onRadiusChanged(radius);
        }
    }

    @Override
    public void onTextOpacityChanged(int opacity) {
        if (listener != null) {
            listener.onTextOpacityChanged(opacity);
        }
    }

    @Override
    public void onBorderWidthChanged(int borderWidth) {
        if (listener != null) {
            listener.onBorderWidthChanged(borderWidth);
        }
    }

    @Override
    public void onYOffsetChanged(int yOffset) {
        if (listener != null) {
            listener.onYOffsetChanged(yOffset);
        }
    }

    @Override
    public void onXOffsetChanged(int xOffset) {
        if (listener != null) {
            listener.onXOffsetChanged(xOffset);
        }
    }

    // Lifecycle override that only makes the required super call
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Collects every page event into one interface. TextPagerAdapter implements it and renames
     * several events for TextToolFragment.TextEditListener.
     */
    public interface StyleListener {
        void onColorPicked(ColorItem colorItem, int position);

        void onAllCapsChanged(boolean isAllCaps);

        void onShadowColorSelected(ColorItem colorItem, int position);

        void onBorderColorSelected(ColorItem colorItem, int position);

        void onBackgroundColorSelected(ColorItem colorItem, int position);

        void onAlignmentChanged(Layout.Alignment alignment);

        void onLetterSpacingChanged(float v);

        void onStyleReset();

        void onUnderlineChanged(boolean isEnabled);

        void onLineSpacingChanged(float v);

        void onOpacityChanged(int opacity);

        void onStyleChanged(int style);

        void onRadiusChanged(int radius);

        void onTextOpacityChanged(int opacity);

        void onBorderWidthChanged(int borderWidth);

        void onXOffsetChanged(int v);

        void onYOffsetChanged(int v);
    }
}

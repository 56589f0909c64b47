/*
 * Hosts the text-sticker tools: a three-page ViewPager2 for font, color and art, changed only by
 * tab buttons, plus keyboard and accept buttons. currentTab is 1-based while pager pages are
 * 0-based, and updateTabIcons redraws the tab indicators from it. loadData calls
 * PreviewActivity.sendControlsMessage(true), and onAccept calls sendControlsMessage(false) before
 * popping the back stack. updateTextSticker pushes a new sticker into the child page fragments it
 * finds by tag. Edits reach the owner through the TextEditListener given to newInstance.
 */
package com.dallavan.vmaker21.fragment.text;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.bs.tech.hsticker2.text.ColorItem;
import com.bs.tech.hsticker2.text.ListTextArt;
import com.bs.tech.hsticker2.text.ListTextFont;
import com.dallavan.vmaker21.activity.PreviewActivity;
import com.dallavan.vmaker21.custom.view.timelineview.TextStickerInfo;
import com.bstech.slideshow.videomaker.R;

import app.ui.base.BaseFragment;
import sticker.text.TextSticker;

public class TextToolFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = TextToolFragment.class.getSimpleName();
    public TextStickerInfo stickerInfo;
    public TextSticker textSticker;
    public ViewPager2 viewPager;
    public TextPagerAdapter pagerAdapter;
    /**
     * 1 = font, 2 = color, 3 = art; the pager page is currentTab - 1, so the default opens the
     * font page.
     */
    public int currentTab = 1;
    public TextEditListener listener = null;
    public View fontTabView, colorTabView, artTabView;
    public ImageView fontIcon, colorIcon, artIcon;

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_keyboard:
                if (listener != null)
                    listener.onKeyboardClicked(textSticker,stickerInfo);
                break;
            case R.id.btn_font:
                currentTab = 1;
                // Swiping is disabled in setupPager, so these tab buttons are the only way to
                // change pages; true animates the move.
                if (viewPager != null)
                    viewPager.setCurrentItem(0, true);
                updateTabIcons();
                break;
            case R.id.btn_color:
                currentTab = 2;
                if (viewPager != null)
                    viewPager.setCurrentItem(1, true);
                updateTabIcons();
                break;
            case R.id.btn_art:
                currentTab = 3;
                if (viewPager != null)
                    viewPager.setCurrentItem(2, true);
                updateTabIcons();
                break;
            case R.id.btn_accept:
                onAccept();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text2, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void initViews(View v) {
        fontIcon = v.findViewById(R.id.img_font);
        colorIcon = v.findViewById(R.id.img_color);
        artIcon = v.findViewById(R.id.img_art);
        fontTabView = v.findViewById(R.id.view_font);
        colorTabView = v.findViewById(R.id.view_color);
        artTabView = v.findViewById(R.id.view_art);
        viewPager = v.findViewById(R.id.view_pager_text2);
    }

    @Override
    public void initListeners(View v) {
        v.findViewById(R.id.btn_keyboard).setOnClickListener(this);
        v.findViewById(R.id.btn_font).setOnClickListener(this);
        v.findViewById(R.id.btn_color).setOnClickListener(this);
        v.findViewById(R.id.btn_art).setOnClickListener(this);
        v.findViewById(R.id.btn_accept).setOnClickListener(this);
    }

    /**
     * sendControlsMessage(true) here is paired with sendControlsMessage(false) in onAccept.
     */
    @Override
    public void loadData(View view) {
        ((PreviewActivity) requireActivity()).sendControlsMessage(true);
        setupPager(view);
    }

    public final void setupPager(View view) {
        pagerAdapter = new TextPagerAdapter(this, textSticker, listener);
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps every page alive whichever is current, so
        // getTabFragment can reach all three in updateTextSticker.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setUserInputEnabled(false); // Disable swiping
        // Initial page without animation; e.g. currentTab 3 from newInstance opens page 2, the art
        // page.
        viewPager.setCurrentItem(currentTab - 1, false);
        updateTabIcons();
    }

    /**
     * Values are kept in plain fields, not in fragment arguments. A fragment re-created by the
     * system starts with tab 1 and a null sticker, info and listener.
     */
    public static TextToolFragment newInstance(int currentTab, TextSticker textSticker, TextStickerInfo mStickerInfo, TextEditListener listener) {
        TextToolFragment fragment = new TextToolFragment();
        fragment.textSticker = textSticker;
        fragment.currentTab = currentTab;
        fragment.listener = listener;
        fragment.stickerInfo = mStickerInfo;
        return fragment;
    }

    public void updateTextSticker(TextSticker newTextSticker, boolean isShowEditText) {
        // Null is ignored. The same instance is skipped only when isShowEditText is true;
        // otherwise the pages are refreshed even for an unchanged sticker.
        if (null == newTextSticker) return;
        if (isShowEditText && textSticker == newTextSticker)
            return;

        // Update the main textSticker
        textSticker = newTextSticker;

        // Update stickers in all fragments
        // Font Fragment
        Fragment fontFragment = getTabFragment(0);
        // instanceof is false for null, so a page whose fragment has not been created yet is
        // skipped.
        if (fontFragment instanceof FontListFragment) {
            ((FontListFragment) fontFragment).updateSticker(newTextSticker);
        }

        // Color tab fragment
        Fragment textStyleFragment = getTabFragment(1);
        if (textStyleFragment instanceof TextStyleTabsFragment) {
            ((TextStyleTabsFragment) textStyleFragment).updateSticker(newTextSticker);
        }

        // Art Fragment
        Fragment artFragment = getTabFragment(2);
        if (artFragment instanceof TextArtFragment) {
            ((TextArtFragment) artFragment).setTextSticker(newTextSticker);
        }
    }

    /**
     * Dereferences views set in initViews, so it must run after initViews. Only the font and art
     * icons swap drawables; the color tab shows only through its indicator view. A currentTab
     * outside 1..3 hides all three indicators.
     */
    public final void updateTabIcons() {
        fontIcon.setImageResource(currentTab == 1 ? R.drawable.ic_font_press : R.drawable.ic_font);
        artIcon.setImageResource(currentTab == 3 ? R.drawable.ic_art_press : R.drawable.ic_art);
        fontTabView.setVisibility(currentTab == 1 ? View.VISIBLE : View.GONE);
        colorTabView.setVisibility(currentTab == 2 ? View.VISIBLE : View.GONE);
        artTabView.setVisibility(currentTab == 3 ? View.VISIBLE : View.GONE);
    }

    public Fragment getTabFragment(int position) {
        // Looks up pages by the tag "f" + position. This matches FragmentStateAdapter's naming
        // when item ids equal positions; an absent page yields null.
        return getChildFragmentManager().findFragmentByTag("f" + position);
    }

    /**
     * The listener is told about the accept before sendControlsMessage(false) and the activity calls run.
     */
    public void onAccept() {
        if (listener != null) {
            listener.onEditAccepted();
        }
        ((PreviewActivity) requireActivity()).sendControlsMessage(false);
        // Closes the tool only after both the listener and the activity have been told about the
        // accept.
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Replaces the listener used by onClick and onAccept. setupPager passes the value held at that
     * moment to TextPagerAdapter.
     */
    public TextToolFragment setListener(TextEditListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Callbacks through which the tool pages report each edit. This fragment itself calls only
     * onKeyboardClicked and onEditAccepted.
     */
    public interface TextEditListener {
        void onFontSelected(ListTextFont selectedFont);
        void onShadowColorSelected(ColorItem colorItem, int position);
        void onBackgroundColorSelected(ColorItem colorItem, int position);
        void onBorderGradientSelected(ColorItem colorItem, int position);
        void onTextGradientSelected(ColorItem colorItem, int position);
        void onOpacityChanged(int opacity);
        void onShadowXChanged(int shadowX);
        void onKeyboardClicked(TextSticker textSticker, TextStickerInfo stickerInfo);
        void onEditAccepted();
        void onArtSelected(ListTextArt selectedArt, int position);
        void onStyleReset();
        void onTextStyleReset();

        void onShadowRadiusChanged(int radius);
        void onBackgroundOpacityChanged(int opacity);

        void onLetterSpacingChanged(float letterSpacing);

        void onAlignmentChanged(Layout.Alignment alignment);

        void onUnderlineToggled(boolean isUnderline);

        void onAllCapsToggled(boolean isAllCaps);

        void onBorderWidthChanged(int borderWidth);
        void onShadowYChanged(int shadowY);
        void onTypefaceStyleChanged(int style);

        void onLineSpacingChanged(float spacingMultiplier);
    }

}

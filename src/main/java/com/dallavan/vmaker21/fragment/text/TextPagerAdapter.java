/*
 * Supplies the three pages of a ViewPager2 text editor: a font list, a style tab host and a
 * text-art list. Each page is built for the same sticker and given this adapter as its listener.
 * Events from the pages come back through the listener interfaces it implements and are passed on
 * to a single TextToolFragment.TextEditListener, often under a different method name. Every
 * forward checks the listener for null first, so events are dropped when none was given.
 */
package com.dallavan.vmaker21.fragment.text;

import android.text.Layout;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.bs.tech.hsticker2.text.ColorItem;
import com.bs.tech.hsticker2.text.ListTextArt;
import com.bs.tech.hsticker2.text.ListTextFont;

import androidx.annotation.NonNull;
import sticker.text.TextSticker;

public class TextPagerAdapter extends FragmentStateAdapter implements FontListFragment.FontSelectListener, TextStyleTabsFragment.StyleListener,
        TextArtFragment.OnTextArtListener {

    public static final int TAB_COLOR = 0;
    public static final int TAB_BACKGROUND = 1;
    public static final int TAB_BORDER = 2;
    public static final int TAB_SHADOW = 3;
    public TextSticker textSticker;
    public TextToolFragment.TextEditListener listener;

    public TextPagerAdapter(@NonNull Fragment fragment, TextSticker textSticker, TextToolFragment.TextEditListener listener) {
        super(fragment);
        this.textSticker = textSticker;
        this.listener = listener;
    }

    /**
     * The text colour pick from the style tabs is forwarded as onTextGradientSelected.
     */
    @Override
    public void onColorPicked(ColorItem colorItem, int position) {
        if (listener != null) listener.onTextGradientSelected(colorItem, position);
    }

    @Override
    public void onAllCapsChanged(boolean isAllCaps) {
        if (listener != null) listener.onAllCapsToggled(isAllCaps);
    }

    /**
     * Pager positions therefore run from 0 to 2 only.
     */
    @Override
    public int getItemCount() {
        return 3;
    }

    @NonNull
    @Override
    public Fragment createFragment(int i) {
        switch (i) {
            case TAB_COLOR:
                return FontListFragment.newInstance(textSticker).setListener(this);
            case TAB_BACKGROUND:
                return TextStyleTabsFragment.newInstance(textSticker).setListener(this);
            case TAB_BORDER:
                return TextArtFragment.newInstance(textSticker).setListener(this);
        }

        return FontListFragment.newInstance(textSticker).setListener(this);
    }

    @Override
    public void onArtChosen(ListTextArt listTextArt) {
    }

    @Override
    public void onArtClicked(ListTextArt art, int position) {
        if (listener != null) listener.onArtSelected(art, position);
    }

    /**
     * The art page's none choice maps to onStyleReset, which is separate from the onTextStyleReset
     * used by the style tabs' reset.
     */
    @Override
    public void onNoneSelected(TextSticker sticker) {
        if (listener != null) listener.onStyleReset();
    }

    @Override
    public void onFontSelected(ListTextFont font) {
        if (font == null) return;
        if (listener != null) listener.onFontSelected(font);
    }

    @Override
    public void onXOffsetChanged(int xOffset) {
        if (listener != null) listener.onShadowYChanged(xOffset);
    }

    @Override
    public void onYOffsetChanged(int yOffset) {
        if (listener != null) listener.onShadowXChanged(yOffset);
    }

    @Override
    public void onBorderWidthChanged(int borderWidth) {
        if (listener != null) listener.onBorderWidthChanged(borderWidth);
    }

    /**
     * onTextOpacityChanged is forwarded as onOpacityChanged, while onOpacityChanged below becomes
     * onBackgroundOpacityChanged.
     */
    @Override
    public void onTextOpacityChanged(int opacity) {
        if (listener != null) listener.onOpacityChanged(opacity);
    }

    /**
     * The radius from the style tabs reaches the listener as the shadow radius.
     */
    @Override
    public void onRadiusChanged(int radius) {
        if (listener != null) listener.onShadowRadiusChanged(radius);
    }

    @Override
    public void onOpacityChanged(int opacity) {
        if (listener != null) listener.onBackgroundOpacityChanged(opacity);
    }

    @Override
    public void onStyleChanged(int style) {
        // The typeface style value is passed on unchanged as onTypefaceStyleChanged.
        if (listener != null) listener.onTypefaceStyleChanged(style);
    }

    @Override
    public void onBackgroundColorSelected(ColorItem colorItem, int position) {
        if (listener != null) {
            listener.onBackgroundColorSelected(colorItem, position);
        }
    }

    /**
     * The border colour reaches the listener as onBorderGradientSelected.
     */
    @Override
    public void onBorderColorSelected(ColorItem colorItem, int position) {
        if (listener != null) {
            listener.onBorderGradientSelected(colorItem, position);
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
            listener.onUnderlineToggled(isEnabled);
        }
    }

    @Override
    public void onStyleReset() {
        if (listener != null) listener.onTextStyleReset();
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
    public void onShadowColorSelected(ColorItem colorItem, int position) {
        if (listener != null) {
            listener.onShadowColorSelected(colorItem, position);
        }
    }
}

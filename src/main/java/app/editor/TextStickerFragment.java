/*
 * Hosts the text sticker editing panel: a non-swipeable pager with style, color and art pages, a
 * tab row that switches pages, and keyboard and apply buttons that report to a TextEditListener.
 * The pager adapter builds each page with the current sticker and callback, so setListener and
 * setStickerView must be called before the view is created. updateTextSticker rebuilds the pages
 * for a new sticker and hands it to the added pages. TextEditListener turns each page callback
 * into an action code plus a DataSource payload, and dispatchUpdate applies it to the sticker.
 */
package app.editor;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bs.tech.hsticker2.StickerView;
import com.bs.tech.hsticker2.text.ColorItem;
import com.bs.tech.hsticker2.text.ListTextArt;
import com.bs.tech.hsticker2.text.ListTextFont;
import com.dallavan.vmaker21.editphoto.view.NonSwipeableViewPager;
import com.bstech.slideshow.videomaker.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.BaseFragment;

import app.edit.model.StickerClip;

import app.sticker.panel.TextArtFragment;
import app.sticker.panel.TextColorTabFragment;
import app.sticker.panel.TextStyleFragment;

import app.textsticker.TextSticker;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NonConstantResourceId")
public class TextStickerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tab constants double as pager positions and as indices into the highlight arrays; TAB_EXTRA
     * has no page, since getCount is 3.
     */
    public static final int TAB_FONT = 0;
    public final static int TAB_COLOR = 1;
    public final static int TAB_ART = 2;
    public final static int TAB_EXTRA = 3;
    public View fontButton, bgColorButton, artButton, keyboardButton;
    public ImageView fontIcon, bgColorIcon, artIcon;
    public NonSwipeableViewPager viewPager;
    public StickerView stickerView;
    public TextSticker textSticker;
    /**
     * Page shown and highlighted when the view is built; newInstanceWithType sets it before that
     * happens.
     */
    public int currentTab = TAB_FONT;
    public long lastClickTime = 0;
    public StickerClip editListenerHolder = null;
    public List<String> stringItems = new ArrayList<>();
    /**
     * The adapter passes this into every page, and the keyboard and apply buttons call it, so set
     * it before the view is created; while it is null those two buttons do nothing.
     */
    public TextEditListener callback = null;

    public TextStickerFragment() {
    }

    public static TextStickerFragment newInstance(StickerView StickerView, TextSticker textSticker) {
        TextStickerFragment fragment = new TextStickerFragment();
        fragment.setStickerView(StickerView, textSticker);
        return fragment;
    }

    /**
     * Same as newInstance but opens on the given tab; only TAB_FONT, TAB_COLOR and TAB_ART have a
     * page.
     */
    public static TextStickerFragment newInstanceWithType(StickerView StickerView, TextSticker textSticker, int type) {
        TextStickerFragment fragment = new TextStickerFragment();
        fragment.setStickerView(StickerView, textSticker);
        fragment.setCurrentTab(type);
        return fragment;
    }

    public final void setCurrentTab(int type) {
        currentTab = type;
    }

    public final void setStickerView(StickerView stickerView, TextSticker textSticker) {
        this.stickerView = stickerView;
        this.textSticker = textSticker;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewCreated = true;
        initViews(view);
    }

    public final void initViews(View v) {
        keyboardButton = v.findViewById(R.id.btn_keyboard);

        bgColorButton = v.findViewById(R.id.btn_background_color);

        fontButton = v.findViewById(R.id.btn_font);

        artButton = v.findViewById(R.id.btn_art);

        bgColorIcon = v.findViewById(R.id.iv_background_color);

        fontIcon = v.findViewById(R.id.iv_font);

        artIcon = v.findViewById(R.id.iv_art);

        // The keyboard button stays dimmed; only the three page tabs take part in highlighting.
        keyboardButton.setAlpha(0.5F);
        highlightTab(currentTab);
        viewPager = v.findViewById(R.id.view_pager);
        TextEditPagerAdapter adapter = new TextEditPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentTab);
        // Asks the pager to keep two pages on each side of the current one, which with three pages
        // covers all of them, so updateTextSticker can reach each page through the child fragment
        // manager.
        viewPager.setOffscreenPageLimit(2);

        keyboardButton.setOnClickListener(this);
        bgColorButton.setOnClickListener(this);
        fontButton.setOnClickListener(this);
        v.findViewById(R.id.btn_art).setOnClickListener(this);
        v.findViewById(R.id.btn_apply).setOnClickListener(this);
    }

    /**
     * For a different sticker, a fresh adapter makes the pager recreate its pages through getItem
     * with the new sticker, then restores the tab and highlight.
     */
    public void updateTextSticker(TextSticker sticker) {
        if (textSticker != sticker) {
            textSticker = sticker;
            viewPager.setAdapter(new TextEditPagerAdapter(getChildFragmentManager()));
            viewPager.setCurrentItem(currentTab);
            highlightTab(currentTab);
        }

        // Hands the sticker to the page fragments the manager holds, even when the sticker is
        // unchanged. Only fragments that pass the isAdded check receive it.
        List<Fragment> fs = getChildFragmentManager().getFragments();
        for (Fragment f : fs) {
            if (f instanceof TextColorTabFragment && f.isAdded())
                ((TextColorTabFragment) f).setSticker(sticker);
            else if (f instanceof TextStyleFragment && f.isAdded())
                ((TextStyleFragment) f).setSticker(sticker);
            else if (f instanceof TextArtFragment && f.isAdded())
                ((TextArtFragment) f).setSticker(sticker);
        }
    }

    /**
     * The arrays are in tab order, so index i matches TAB_FONT, TAB_COLOR and TAB_ART. The
     * selected tab gets full alpha and an orange icon tint, and a null tint list removes the tint
     * from the others. A position outside 0..2 leaves all three dimmed.
     */
    public final void highlightTab(int position) {
        View[] tabs = new View[]{fontButton, bgColorButton, artButton};
        ImageView[] icons = new ImageView[]{fontIcon, bgColorIcon, artIcon};
        for (int i = 0; i < tabs.length; i++) {
            View view = tabs[i];
            view.setAlpha(i == position ? 1.0F : 0.5F);
            icons[i].setImageTintList(i == position ? ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(activity, R.color.orange)) : null);
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the three tab buttons updates currentTab, the highlight and the pager together
        // so they stay in step; keyboard and apply only forward the current sticker to the
        // callback.
        switch (v.getId()) {
            case R.id.btn_keyboard: {
                if (callback != null)
                    callback.onKeyboard(textSticker);
                break;
            }
            case R.id.btn_background_color: {
                setCurrentTab(TAB_COLOR);
                highlightTab(TAB_COLOR);
                viewPager.setCurrentItem(TAB_COLOR);
                break;
            }
            case R.id.btn_font: {
                setCurrentTab(TAB_FONT);
                highlightTab(TAB_FONT);
                viewPager.setCurrentItem(TAB_FONT);
                break;
            }
            case R.id.btn_art: {
                setCurrentTab(TAB_ART);
                highlightTab(TAB_ART);
                viewPager.setCurrentItem(TAB_ART);
                break;
            }
            case R.id.btn_apply: {
                if (callback != null)
                    callback.onApply(textSticker);
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_text_sticker, container, false);
    }

    public TextStickerFragment setListener(TextEditListener cb) {
        this.callback = cb;
        return this;
    }

    /**
     * Builds pages on demand from the enclosing fragment's textSticker and callback as they are at
     * the moment each page is created.
     */
    public class TextEditPagerAdapter extends FragmentStatePagerAdapter {

        public TextEditPagerAdapter(@NonNull FragmentManager fm) {
            // Behavior 0 is the FragmentStatePagerAdapter mode in which pages receive user-visible
            // hints, rather than only the current page being resumed.
            super(fm, 0);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 0 is the style page, which also handles fonts; null is returned only for
            // positions beyond getCount.
            switch (position) {
                case TAB_FONT:
                    return TextStyleFragment.newInstance(textSticker).setListener(callback);
                case TAB_ART:
                    return TextArtFragment.newInstance(textSticker).withListener(callback);
                case TAB_COLOR:
                    return TextColorTabFragment.newInstance(textSticker).withListener(callback);
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Three pages, matching positions 0..2 in getItem.
            return 3;
        }
    }

    /**
     * Implements the three page listener interfaces by mapping each callback to an action code and
     * payload for dispatchUpdate; subclasses must supply onApply and onKeyboard and may override
     * the rest.
     */
    public static abstract class TextEditListener implements
            TextColorTabFragment.TextColorTabListener,
            TextStyleFragment.TextStyleListener,
            TextArtFragment.TextArtListener {
        /**
         * Action codes read by dispatchUpdate; each selects which sticker setter runs and which
         * DataSource getter it reads.
         */
        public static final int TEXT_COLOR = 0;
        public static final int TEXT_ALPHA = 1;
        public static final int BACKGROUND_COLOR = 2;
        public static final int BACKGROUND_ALPHA = 3;
        public static final int BORDER_COLOR = 4;
        public static final int BORDER_WIDTH = 5;
        public static final int SHADOW_COLOR = 6;
        public static final int SHADOW_RADIUS = 7;
        public static final int SHADOW_DX = 8;
        public static final int SHADOW_DY = 9;
        public static final int ALIGNMENT = 10;
        public static final int FONT_STYLE = 11;
        public static final int UNDERLINE = 12;
        public static final int RESET_STYLE = 13;
        public static final int LINE_SPACING = 14;
        public static final int LETTER_SPACING = 15;
        public static final int TEXT_ART = 16;
        public static final int FONT_PATH = 17;


        public abstract void onApply(TextSticker sticker);

        public abstract void onKeyboard(TextSticker sticker);

        // Applies the change described by the action type and its data to the sticker
        public void dispatchUpdate(@ActionType int action, TextSticker sticker, DataSource data) {
            // Returns before reading data, so a null sticker ignores every action; data may be
            // null only for actions that never read it, such as RESET_STYLE.
            if (sticker == null)
                return;
            switch (action) {
                case TEXT_ALPHA:
                    sticker.setAlpha(data.getIntValue());
                    break;
                case TEXT_COLOR:
                    sticker.setFillColor(data.getColorItemValue(), data.getIntValue());
                    break;
                case BACKGROUND_ALPHA:
                    sticker.setBackgroundAlpha(data.getIntValue());
                    break;
                case BACKGROUND_COLOR:
                    // A null ColorItem means none: background, border and shadow are cleared
                    // instead of colored, and the int value is the alpha passed to the color
                    // setters.
                    ColorItem item = data.getColorItemValue();
                    if (item == null) sticker.clearBackground();
                    else
                        sticker.setBackgroundColor(data.getColorItemValue(), data.getIntValue());
                    break;
                case BORDER_COLOR:
                    item = data.getColorItemValue();
                    if (item == null) sticker.clearBorder();
                    else sticker.setBorderColor(data.getColorItemValue(), data.getIntValue());
                    break;
                case BORDER_WIDTH:
                    sticker.setBorderWidth(data.getIntValue());
                    break;
                case SHADOW_COLOR:
                    item = data.getColorItemValue();
                    if (item == null) sticker.clearShadow();
                    else sticker.setShadowColor(data.getColorItemValue(), data.getIntValue());
                    break;
                case SHADOW_DX:
                    sticker.setShadowDx(data.getIntValue());
                    break;
                case SHADOW_DY:
                    sticker.setShadowDy(data.getIntValue());
                    break;
                case SHADOW_RADIUS:
                    sticker.setShadowRadius(data.getIntValue());
                    break;
                case ALIGNMENT:
                    sticker.setAlignment(data.getAlignment());
                    break;
                case FONT_STYLE:
                    sticker.setFontStyle(data.getIntValue());
                    break;
                case UNDERLINE:
                    sticker.setUnderline(data.getBoolValue());
                    break;
                case RESET_STYLE:
                    sticker.reset();
                    break;
                case LINE_SPACING:
                    sticker.setLineSpacing(data.getFloatValue(), 1.0f);
                    break;
                case LETTER_SPACING:
                    sticker.setLetterSpacing(data.getFloatValue());
                    break;
                case TEXT_ART:
                    break;
                case FONT_PATH:
                    // Needs an ItemValue built with a font; a plain ValueData returns null from
                    // getTextFont.
                    sticker.setFontPath(data.getTextFont().font_path, data.getTextFont().isAssets);
                    break;
            }
        }

        @Override
        public void setUnderline(TextSticker sticker, boolean hasUnderLine) {
            dispatchUpdate(UNDERLINE, sticker, new ValueData(hasUnderLine));
        }

        @Override
        public void setAlignment(TextSticker sticker, Layout.Alignment alignment) {
            dispatchUpdate(ALIGNMENT, sticker, new ValueData(alignment));
        }

        @Override
        public void setLineSpacing(TextSticker sticker, float line) {
            dispatchUpdate(LINE_SPACING, sticker, new ValueData(line));
        }

        @Override
        public void setLetterSpacing(TextSticker sticker, float spacing) {
            dispatchUpdate(LETTER_SPACING, sticker, new ValueData(spacing));
        }

        @Override
        public void resetStyle(TextSticker sticker) {
            dispatchUpdate(RESET_STYLE, sticker, null);
        }

        @Override
        public void setStyle(TextSticker sticker, int style) {
            dispatchUpdate(FONT_STYLE, sticker, new ValueData(style));
        }

        @Override
        public void onTextAlphaChanged(TextSticker sticker, int value) {
            dispatchUpdate(TEXT_ALPHA, sticker, new ValueData(value));
        }

        @Override
        public void onTextColorSelected(TextSticker sticker, ColorItem item, int alpha) {
            // The alpha rides in the int slot of ItemValue, which the TEXT_COLOR case passes to
            // setFillColor together with the item.
            dispatchUpdate(TEXT_COLOR, sticker, new ItemValue(item, alpha));
        }

        @Override
        public void onBackgroundColorSelected(TextSticker sticker, ColorItem item, int alpha) {
            dispatchUpdate(SHADOW_COLOR, sticker, new ItemValue(item, alpha));
        }

        @Override
        public void onBorderColorSelected(TextSticker sticker, ColorItem item, int alpha) {
            dispatchUpdate(BORDER_COLOR, sticker, new ItemValue(item, alpha));
        }

        @Override
        public void onShadowAlphaChanged(TextSticker sticker, int value) {
            dispatchUpdate(BACKGROUND_ALPHA, sticker, new ValueData(value));
        }

        @Override
        public void onArtSelected(TextSticker sticker, ListTextArt art, int pos) {
            dispatchUpdate(TEXT_ART, sticker, new ItemValue(pos, art));
        }

        @Override
        public void selectFont(TextSticker sticker, ListTextFont item, int posOnList) {
            // The list position is not passed on; only the font's path and asset flag reach the
            // sticker.
            dispatchUpdate(FONT_PATH, sticker, new ItemValue(item));
        }

        @Override
        public void onShadowRadiusChanged(TextSticker sticker, int value) {
            dispatchUpdate(SHADOW_RADIUS, sticker, new ValueData(value));
        }

        @Override
        public void onShadowOffsetYChanged(TextSticker sticker, int value) {
            dispatchUpdate(SHADOW_DY, sticker, new ValueData(value));
        }

        @Override
        public void onNoneSelected(TextSticker sticker) {
            dispatchUpdate(TEXT_ART, sticker, new ItemValue(-1, null));
        }

        @Override
        public void onBorderWidthChanged(TextSticker sticker, int value) {
            dispatchUpdate(BORDER_WIDTH, sticker, new ValueData(value));
        }

        @Override
        public void onShadowOffsetXChanged(TextSticker sticker, int value) {
            dispatchUpdate(SHADOW_DX, sticker, new ValueData(value));
        }

        @Override
        public void onShadowColorSelected(TextSticker sticker, ColorItem item, int alpha) {
            dispatchUpdate(BACKGROUND_COLOR, sticker, new ItemValue(item, alpha));
        }

        /**
         * Marks the action parameter but declares no allowed values or retention, so any int is
         * accepted.
         */
        public @interface ActionType {
        }

        /**
         * One payload type serves all actions; dispatchUpdate reads only the getter its action
         * needs.
         */
        public interface DataSource {
            ListTextArt getTextArt();

            float getFloatValue();

            ListTextFont getTextFont();

            String getFontPath();

            int getIntValue();

            Layout.Alignment getAlignment();

            boolean getBoolValue();

            ColorItem getColorItemValue();
        }

        /**
         * Each constructor fills one slot and leaves the others at Java defaults (0, 0f, false,
         * null). As a non-static inner class, each instance belongs to an enclosing
         * TextEditListener.
         */
        public class ValueData implements DataSource {
            public int intValue;
            public float floatValue;
            public Layout.Alignment alignment;
            public boolean boolValue;
            public String fontPath;

            public ValueData(int value) {
                this.intValue = value;
            }

            public ValueData(float value) {
                this.floatValue = value;
            }

            public ValueData(boolean value) {
                this.boolValue = value;
            }

            public ValueData(String fontPath, boolean isAssets) {
                this.fontPath = fontPath;
                this.boolValue = isAssets;
            }

            public ValueData(Layout.Alignment alignment) {
                this.alignment = alignment;
            }

            @Override
            public Layout.Alignment getAlignment() {
                return alignment;
            }

            @Override
            public int getIntValue() {
                return intValue;
            }

            @Override
            public float getFloatValue() {
                return floatValue;
            }

            /**
             * ValueData never carries a color, so a color action given one clears the background,
             * border or shadow.
             */
            @Override
            public ColorItem getColorItemValue() {
                return null;
            }

            @Override
            public boolean getBoolValue() {
                return boolValue;
            }

            @Override
            public ListTextArt getTextArt() {
                return null;
            }

            @Override
            public ListTextFont getTextFont() {
                return null;
            }

            @Override
            public String getFontPath() {
                return null;
            }
        }

        /**
         * Adds the object payloads; the inherited int slot holds the alpha, the art position, or
         * -1 for fonts.
         */
        public class ItemValue extends ValueData {
            public ColorItem colorItem;
            public ListTextArt textArt;
            public ListTextFont textFont;

            public ItemValue(ColorItem item, int alpha) {
                super(alpha);
                this.colorItem = item;
            }

            public ItemValue(int pos, ListTextArt art) {
                super(pos);
                this.textArt = art;
            }

            public ItemValue(ListTextFont item) {
                super(-1);
                this.textFont = item;
            }

            @Override
            public ColorItem getColorItemValue() {
                return colorItem;
            }

            @Override
            public ListTextArt getTextArt() {
                return textArt;
            }

            @Override
            public ListTextFont getTextFont() {
                return textFont;
            }
        }
    }
}

/*
 * Edits the text, background and shadow colors of a text style through three tabs that share one
 * horizontal color list and one seek bar. onViewCreated loads the color items and then calls
 * initViews. initViews reads the indices that bindTextItem stores, so bindTextItem (called by
 * newInstance) must run before the view is created. A tab click loads that tab's stored color
 * index and seek value into the shared widgets. A color pick or seek drag writes into the current
 * tab's field, and applyChanges pushes all six values into the TextStyle and notifies the
 * ChangeListener.
 */
package app.editor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bs.tech.hsticker2.text.ColorItem;
import com.bstech.slideshow.videomaker.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.adapter.BackgroundColorAdapter;

import app.ui.BaseFragment;

import app.edit.model.TextStyle;

import app.textsticker.TextSticker;

import data.StickerDataManager;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

@SuppressLint("NonConstantResourceId")
public class TextColorFragment extends BaseFragment {
    /**
     * Tab indices also index tabButtons and tabSelectors, which hold three entries, so only
     * TAB_TEXT, TAB_BG and TAB_SHADOW have views.
     */
    public static final int TAB_TEXT = 0;
    public static final int TAB_BG = 1;
    public static final int TAB_SHADOW = 2;
    public static final int TAB_SPARE = 3;
    public static final int DEFAULT_TAB = TAB_BG;
    /**
     * Seek bar max on the shadow tab; progress p maps to radius p + 1, so radii run from 1 to 31.
     */
    public static final int SHADOW_MAX_PROGRESS = 30;
    // Opacity values start at this value, so the seek bar progress is shifted by it
    public static final int PROGRESS_OFFSET = 51;
    /**
     * Opacity upper bound; with a seek bar max of PROGRESS_OFFSET * 4 = 204, progress 0..204 maps
     * to opacity 51..255.
     */
    public static final int MAX_OPACITY = 255;
    public View[] tabButtons = new View[3];
    public View[] tabSelectors = new View[3];
    public SeekBar opacitySeekBar;
    public RecyclerView colorList;
    public RecyclerView.LayoutManager layoutManager;
    public BackgroundColorAdapter colorAdapter;
    public List<ColorItem> colorItems;
    public View noneButton;
    public View noneSelected;
    public View bottomLayout;
    public TextStyle textItem;
    public TextSticker textSticker;
    public ChangeListener changeListener = null;
    public Disposable extraCallback = null;

    /**
     * Which tab the shared list and seek bar are editing; both listeners route every pick or drag
     * by this value.
     */
    public int selectedTab = TAB_TEXT;
    public int textColorIndex = 0;
    /**
     * Color indices are positions in colorItems; -1 means no color and leaves the seek bar
     * disabled.
     */
    public int bgColorIndex = -1;
    public int shadowColorIndex = -1;
    public int textOpacity = MAX_OPACITY;
    public int bgOpacity = 127;
    /**
     * The shadow tab reuses the seek bar for this radius rather than for an opacity.
     */
    public int shadowRadius = 1;

    public TextColorFragment() {
    }

    public static TextColorFragment newInstance(TextSticker sticker, TextStyle textIndex) {

        TextColorFragment fragment = new TextColorFragment();

        fragment.textSticker = sticker;
        fragment.bindTextItem(textIndex);
        return fragment;
    }

    /**
     * Copies the style's stored indices, opacities and radius into the fields so the widgets open
     * on the current values; applyChanges later writes them back to this same item.
     */
    public final void bindTextItem(TextStyle item) {
        this.textItem = item;
        textColorIndex = item.getTextColor();
        bgColorIndex = item.getBackgroundColor();
        shadowColorIndex = item.getShadowColor();
        textOpacity = item.getTextOpacity();
        bgOpacity = item.getBackgroundOpacity();
        shadowRadius = item.getShadowRadius();
    }

    public final void initViews(View v) {
        opacitySeekBar = v.findViewById(R.id.seek_bar_opacity);
        colorList = v.findViewById(R.id.recycler_view);
        noneButton = v.findViewById(R.id.btn_none);
        noneSelected = v.findViewById(R.id.view_selected_none);
        bottomLayout = v.findViewById(R.id.layout_bottom);
        // Progress range 0..204 covers opacity 51..255; for example the default text opacity 255
        // gives progress 204.
        opacitySeekBar.setMax(PROGRESS_OFFSET * 4);
        opacitySeekBar.setProgress(textOpacity - PROGRESS_OFFSET);

        layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_slide_left_to_right);
        colorList.setLayoutAnimation(controller);
        colorList.scheduleLayoutAnimation();
        // Starts with the text color highlighted, matching the tab opened at the end of this
        // method; colorItems must already be loaded by onViewCreated.
        colorAdapter = new BackgroundColorAdapter(activity, colorItems, textColorIndex);
        colorAdapter.listener = new ColorSelectListener();
        colorAdapter.setupAnimation(colorList, layoutManager);
        colorList.setAdapter(colorAdapter);

        tabButtons[TAB_TEXT] = v.findViewById(R.id.btn_text);
        tabButtons[TAB_BG] = v.findViewById(R.id.btn_bg);
        tabButtons[TAB_SHADOW] = v.findViewById(R.id.btn_shadow);
        tabSelectors[TAB_TEXT] = v.findViewById(R.id.selected_text);
        tabSelectors[TAB_BG] = v.findViewById(R.id.selected_bg);
        tabSelectors[TAB_SHADOW] = v.findViewById(R.id.selected_shadow);

        tabButtons[TAB_TEXT].setOnClickListener(view -> onTabClicked(view));
        tabButtons[TAB_BG].setOnClickListener(view -> onTabClicked(view));
        tabButtons[TAB_SHADOW].setOnClickListener(view -> onTabClicked(view));

        noneButton.setOnClickListener(view -> onNoneClicked(view));
        opacitySeekBar.setOnSeekBarChangeListener(new SeekChangeListener());
        // Selecting the text tab last loads its index and opacity into the list and seek bar and
        // hides the none button, since the text tab offers no none option.
        onTabClicked(tabButtons[TAB_TEXT]);
    }

    /**
     * Clears the color of the current tab. The marker is hidden at once, and the posted call shows
     * it again after 10 ms. On the text tab no index changes, yet the list selection is still
     * cleared and the seek bar disabled.
     */
    public final void onNoneClicked(View v) {
        invisibleView(noneSelected);

        new Handler().postDelayed(() -> hideNoneSelected(), 10);
        switch (selectedTab) {
            case TAB_BG:
                bgColorIndex = -1;
                break;
            case TAB_SHADOW:
                shadowColorIndex = -1;
                break;
        }

        if (colorAdapter != null)
            colorAdapter.clearSelection();

        applyChanges();
        setSeekBarEnabled(-1);
    }

    /**
     * Switches the shared widgets to one tab. The seek value is the opacity for text and
     * background and the radius for shadow, and the none button shows only on tabs where a color
     * can be removed.
     */
    public final void onTabClicked(View v) {
        switch (v.getId()) {
            case R.id.btn_text:
                selectedTab = TAB_TEXT;
                updateTabState(true, false, false);
                updateSeekBar(textColorIndex, textOpacity);
                hideView(noneButton);
                break;
            case R.id.btn_bg:
                selectedTab = TAB_BG;
                updateTabState(false, true, false);
                updateSeekBar(bgColorIndex, bgOpacity);
                showView(noneButton);
                break;
            case R.id.btn_shadow:
                selectedTab = TAB_SHADOW;
                updateTabState(false, false, true);
                updateSeekBar(shadowColorIndex, shadowRadius);
                showView(noneButton);
                break;
        }
    }

    /**
     * Marks exactly one tab: its selector is visible and its button at full alpha, while the
     * others are dimmed to half; INVISIBLE keeps the row's layout stable.
     */
    public final void updateTabState(boolean txtSelected, boolean bgSelected, boolean shadowSelected) {
        tabSelectors[TAB_TEXT].setVisibility(txtSelected ? View.VISIBLE : View.INVISIBLE);
        tabSelectors[TAB_BG].setVisibility(bgSelected ? View.VISIBLE : View.INVISIBLE);
        tabSelectors[TAB_SHADOW].setVisibility(shadowSelected ? View.VISIBLE : View.INVISIBLE);

        tabButtons[TAB_TEXT].setAlpha(txtSelected ? 1.0F : 0.5F);
        tabButtons[TAB_BG].setAlpha(bgSelected ? 1.0F : 0.5F);
        tabButtons[TAB_SHADOW].setAlpha(shadowSelected ? 1.0F : 0.5F);
    }

    /**
     * Loads a color index and a raw value into the shared widgets. A negative index shows the none
     * marker, disables the seek bar and hides the bottom layout. Indices 0 and -1 both jump to
     * position 0 without animation; larger ones scroll smoothly.
     */
    public final void updateSeekBar(int posColor, int seekProgress) {
        if (posColor < 0)
            showView(noneSelected);
        else
            invisibleView(noneSelected);

        setSeekBarEnabled(posColor);
        if (colorList != null)
            if (posColor > 0) colorList.smoothScrollToPosition(posColor);
            else colorList.scrollToPosition(0);

        if (colorAdapter != null)
            colorAdapter.setSelectedPosition(posColor);

        // Converts the stored value to progress for each tab: opacity 127 becomes progress 76 of
        // 204, and shadow radius 1 becomes progress 0 of 30. Progress set here reports fromUser as
        // false, so SeekChangeListener does not write it back.
        if (opacitySeekBar != null) {
            switch (selectedTab) {
                case TAB_TEXT:
                case TAB_BG:
                    opacitySeekBar.setMax(PROGRESS_OFFSET * 4);
                    opacitySeekBar.setProgress(seekProgress - PROGRESS_OFFSET);
                    break;
                case TAB_SHADOW:
                    opacitySeekBar.setMax(SHADOW_MAX_PROGRESS);
                    opacitySeekBar.setProgress(seekProgress - 1);
                    break;
            }
        }
    }

    /**
     * Any non-negative color index counts as a chosen color; -1 turns off the seek bar and hides
     * its layout.
     */
    public final void setSeekBarEnabled(int data) {
        boolean isEnable = data >= 0;
        opacitySeekBar.setEnabled(isEnable);
        setBottomVisible(isEnable);
    }

    /**
     * Writes all six values at once, not just the one that changed, then notifies the listener;
     * textItem must have been bound first.
     */
    public final void applyChanges() {
        textItem.setStyleValues(textColorIndex, bgColorIndex,
                shadowColorIndex, textOpacity, bgOpacity, shadowRadius);
        if (changeListener != null)
            changeListener.onChanged();
    }

    private void hideNoneSelected() {
        showView(noneSelected);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_text_background_color, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Color items are fetched before initViews because the adapter is built from them.
        viewCreated = true;
        colorItems = StickerDataManager.getInstance().getColorItems();
        initViews(view);
    }

    public TextColorFragment setChangeListener(ChangeListener listener) {
        this.changeListener = listener;
        return this;
    }

    public final void setBottomVisible(boolean isShow) {
        bottomLayout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    public interface ChangeListener {
        void onChanged();
    }

    /**
     * Stores a picked position in the index field of the current tab, hides the none marker,
     * applies the style and enables the seek bar for a non-negative position.
     */
    public class ColorSelectListener implements BackgroundColorAdapter.BackgroundColorListener {
        @Override
        public void onPositionSelected(int pos) {
            if (colorAdapter != null)
                colorAdapter.setSelectedPosition(pos);
            switch (selectedTab) {
                case TAB_TEXT:
                    textColorIndex = pos;
                    break;
                case TAB_BG:
                    bgColorIndex = pos;
                    break;
                case TAB_SHADOW:
                    shadowColorIndex = pos;
                    break;
            }
            invisibleView(noneSelected);
            applyChanges();
            setSeekBarEnabled(pos);
        }
    }

    public class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are applied; the setProgress calls in updateSeekBar also fire this
            // callback and would otherwise reapply the same values. Progress 0 gives opacity 51 or
            // shadow radius 1.
            if (fromUser) {
                switch (selectedTab) {
                    case TAB_TEXT:
                        textOpacity = progress + PROGRESS_OFFSET;
                        break;
                    case TAB_BG:
                        bgOpacity = progress + PROGRESS_OFFSET;
                        break;
                    case TAB_SHADOW:
                        shadowRadius = progress + 1;
                        break;
                }
                Log.d("zzRadius", "onProgressChanged: radiusShadowColor = " + shadowRadius);
                applyChanges();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}

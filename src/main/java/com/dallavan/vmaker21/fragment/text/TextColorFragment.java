/*
 * Lets the user pick a text color or gradient and set text opacity for a TextSticker. bindViews
 * finds the views, attaches TextColorAdapter to colorItems, maps the sticker's alpha onto the seek
 * bar and calls loadColors. loadColors uses MyApplication.colorItems or loads
 * ColorCatalog.getColors on an RxJava io thread. setColors and setTextSticker both rerun
 * updateSelectedColor, which matches the sticker's gradient to a list entry, and push the index to
 * the adapter. Color taps and user seek-bar moves go to the OnColorSelectListener, and
 * onDestroyView disposes a pending load.
 */
package com.dallavan.vmaker21.fragment.text;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.BaseFragment;
import data.ColorCatalog;

import com.bs.tech.hsticker2.text.ColorItem;
import com.dallavan.vmaker21.MyApplication;
import com.bstech.slideshow.videomaker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import sticker.text.TextSticker;

public class TextColorFragment extends BaseFragment implements TextColorAdapter.ColorSelectListener {
    public static final String TAG = TextColorFragment.class.getSimpleName();
    /**
     * Lowest alpha the seek bar can produce: progress 0 maps to alpha 51, shown as 51*100/255 =
     * 20%.
     */
    public static final int MIN_PROGRESS_OFFSET = 51;
    /**
     * Full alpha; the seek-bar max is 255 - 51 = 204, so progress 204 maps back to 255, shown as
     * 100%.
     */
    public static final int MAX_OPACITY = 255;

    public TextSticker textSticker;

    public List<ColorItem> colorItems = new ArrayList<>();
    /**
     * -1 when the sticker has no gradient or its gradient matches no entry in colorItems.
     */
    public int selectedColorIndex = -1;

    public TextColorAdapter colorAdapter;

    public RecyclerView colorRecyclerView;
    public SeekBar opacitySeekBar;
    public TextView opacityText;

    public static TextColorFragment newInstance(TextSticker textSticker) {
        TextColorFragment fragment = new TextColorFragment();
        fragment.textSticker = textSticker;
        return fragment;
    }

    @Override
    public void initViews(View view) {

    }

    public interface OnColorSelectListener {
        void onColorPicked(ColorItem textSticker, int position);

        /**
         * Receives an alpha in 51..255, not a seek-bar progress or percentage.
         */
        void onTextOpacityChanged(int intValue);
    }

    public OnColorSelectListener listener = null;

    public TextColorFragment setListener(OnColorSelectListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void initListeners(View view) {

    }

    @Override
    public void loadData(View view) {
        bindViews(view);
    }

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_color_child_text, container, false);
    }

    // Color selection callback from the adapter
    @Override
    public void onColorSelected(ColorItem item, int position) {
        // Records the tap directly; updateSelectedColor can later replace it with the index
        // matched from the sticker's gradient.
        selectedColorIndex = position;
        if (listener != null) {
            listener.onColorPicked(item, position);
        }
    }

    public io.reactivex.rxjava3.disposables.Disposable colorLoadDisposable;

    /**
     * Load available colors used for text styling, reusing MyApplication.colorItems when it is filled.
     */
    public final void loadColors() {
        if (MyApplication.colorItems != null && MyApplication.colorItems.size() > 0) {
            setColors(MyApplication.colorItems);
        } else {
            // The list is built on the io scheduler and delivered on the main thread, where
            // setColors touches the adapter; errors are only printed.
            colorLoadDisposable = Observable.fromCallable((Callable<List<ColorItem>>) ColorCatalog::getColors)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onColorsLoaded, Throwable::printStackTrace);
        }
    }

    private void onColorsLoaded(List<ColorItem> colorList) throws Exception {
        setColors(colorList);
        if (colorLoadDisposable != null && !colorLoadDisposable.isDisposed()) {
            colorLoadDisposable.dispose();
        }
    }

    @Override
    public void onDestroyView() {
        // Disposing here stops onColorsLoaded from touching views after the view is gone.
        if (colorLoadDisposable != null && !colorLoadDisposable.isDisposed()) {
            colorLoadDisposable.dispose();
        }
        super.onDestroyView();
    }

    @SuppressLint("SetTextI18n")
    public final void bindViews(View layoutView) {
        colorRecyclerView = layoutView.findViewById(R.id.recycler_view);
        opacitySeekBar = layoutView.findViewById(R.id.seek_bar);
        opacityText = layoutView.findViewById(R.id.tv_opacity);

        colorAdapter = new TextColorAdapter(getContext(), colorItems, selectedColorIndex, false);
        colorAdapter.listener = this;
        colorRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        colorRecyclerView.setAdapter(colorAdapter);

        if (textSticker != null) {
            // The bar stores alpha minus 51. Example: alpha 128 gives progress 77, and the label
            // shows 128*100/255 = 50 after integer division.
            opacitySeekBar.setMax(MAX_OPACITY - MIN_PROGRESS_OFFSET); // reserve min opacity
            int progress = textSticker.getAlpha();
            opacitySeekBar.setProgress(progress - MIN_PROGRESS_OFFSET);

            // percentage of opacity
            int opacityPercentage = progress * 100 / MAX_OPACITY;
            opacityText.setText(opacityPercentage + "");
        }
        loadColors();

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded, so the setProgress calls in bindViews and
                // setTextSticker do not reach the listener.
                if (fromUser) {
                    // Converts back: progress 77 gives alpha 128 and 50%.
                    int alpha = progress + MIN_PROGRESS_OFFSET;
                    int percentage = alpha * 100 / MAX_OPACITY;
                    opacityText.setText(percentage + "");

                    if (listener != null) {
                        listener.onTextOpacityChanged(alpha);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Find selected color for current textSticker
     */
    public final void updateSelectedColor() {
        selectedColorIndex = -1;
        if (textSticker == null) {
            return;
        }

        // Only gradients are matched; a sticker without one ends with index -1.
        ColorItem gradientItem = textSticker.getTextGradient();

        if (gradientItem != null) {
            // check for exist gradient
            int correctIdx = -1;
            for (int i = 0; i < colorItems.size(); i++) {
                // Compares color arrays by content with Arrays.equals, skipping null entries; the
                // first match wins.
                if (colorItems.get(i) != null && Arrays.equals(gradientItem.getColors(), colorItems.get(i).getColors())) {
                    correctIdx = i;
                    break;
                }
            }
            selectedColorIndex = correctIdx;
        }
    }

    @SuppressLint("SetTextI18n")
    public void setTextSticker(TextSticker textSticker) {
        // A null sticker is ignored, keeping the previous one and its selection.
        if (textSticker == null) {
            return;
        }
        this.textSticker = textSticker;

        // set color
        updateSelectedColor();
        if (colorAdapter != null) {
            colorAdapter.setSelectedPosition(selectedColorIndex, true);
        }

        // set opacity
        int progress = this.textSticker.getAlpha();
        // opacitySeekBar and opacityText are used without a null check, so this must run only
        // after bindViews.
        opacitySeekBar.setProgress(progress - MIN_PROGRESS_OFFSET);

        int opacityPercentage = progress * 100 / MAX_OPACITY;
        opacityText.setText(opacityPercentage + "");

        // Scrolls only when the index is a valid position in the list.
        if (colorRecyclerView != null && selectedColorIndex >= 0 && selectedColorIndex < colorItems.size()) {
            colorRecyclerView.scrollToPosition(selectedColorIndex);
        }
    }

    /**
     * Replace the color list and restore the selection of the current textSticker.
     */
    public final void setColors(List<ColorItem> colorItemList) {
        // Null or empty input leaves the current colors as they are.
        if (colorItemList == null || colorItemList.size() == 0) {
            return;
        }

        colorItems.clear();
        colorItems.addAll(colorItemList);

        updateSelectedColor();

        if (colorAdapter != null) {
            colorAdapter.setSelectedPosition(selectedColorIndex, false);
            colorAdapter.notifyDataSetChanged();
        }
        // Brings the restored selection into view after the list is replaced.
        if (colorRecyclerView != null && selectedColorIndex >= 0 && selectedColorIndex < colorItems.size()) {
            colorRecyclerView.scrollToPosition(selectedColorIndex);
        }
    }
}

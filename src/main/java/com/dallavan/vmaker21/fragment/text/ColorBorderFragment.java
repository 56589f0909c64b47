/*
 * Lets the user choose a border color for a text sticker and set the border width with a seek bar,
 * reporting both to a BorderListener. The width is kept in borderWidth, and the bar shows it as
 * progress from 0 to 30, covering widths 3 to 33. initViews finds the bar and label, and loadData
 * then calls bindViews, which uses them, builds the adapter over the shared colors list and loads
 * the catalog from the cache or through RxJava. setColors adds a null "no color" entry at index 0
 * and matches the sticker's border gradient to pick the highlighted entry. Choosing a color or the
 * null entry can also reset the width.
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

import com.bs.tech.hsticker2.text.ColorItem;
import com.dallavan.vmaker21.MyApplication;
import com.bstech.slideshow.videomaker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.base.BaseFragment;
import data.ColorCatalog;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import sticker.text.TextSticker;

public class ColorBorderFragment extends BaseFragment
        implements TextColorAdapter.ColorSelectListener {

    public RecyclerView recyclerView;
    public io.reactivex.rxjava3.disposables.Disposable loadSubscription;
    public SeekBar seekBar;
    public TextView borderText;
    public TextSticker textSticker;
    public TextColorAdapter adapter;
    public int selectedPosition = -1;
    public List<ColorItem> colors = new ArrayList<>();
    /**
     * Current border width, held in this fragment. Width 3 is progress 0 and the largest reachable
     * width is 33.
     */
    public int borderWidth = 0;

    public BorderListener listener = null;

    public ColorBorderFragment() {

    }

    private void onColorsLoaded(final List<ColorItem> colorItems) throws Exception {
        setColors(colorItems);
        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
        }
    }

    public ColorBorderFragment setListener(BorderListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Seeds borderWidth from the sticker so bindViews can place the bar before any color is
     * chosen.
     */
    public static ColorBorderFragment newInstance(final TextSticker sticker) {
        final ColorBorderFragment fragment = new ColorBorderFragment();
        fragment.textSticker = sticker;
        if (sticker != null) {
            fragment.borderWidth = sticker.getBorderWidth();
        }
        return fragment;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onColorSelected(ColorItem color, int position) {
        selectedPosition = position;
        seekBar.setEnabled(selectedPosition > 0);
        if (null != listener) {
            listener.onBorderColorSelected(color, position);
            if (color != null) {
                if (borderWidth == 0) {
                    borderWidth = 20;
                    if (seekBar != null) {
                        seekBar.setProgress(borderWidth - 3);
                    }
                    if (borderText != null) {
                        borderText.setText((borderWidth - 3) + "");
                    }
                    listener.onBorderWidthChanged(borderWidth);
                }
            } else {
                borderWidth = 3;
                if (seekBar != null) {
                    seekBar.setProgress(0);
                }
                if (borderText != null) {
                    borderText.setText((borderWidth - 3) + "");
                }
                listener.onBorderWidthChanged(borderWidth);
            }
        }
    }

    @Override
    public void initViews(View view) {
        seekBar = view.findViewById(R.id.seek_bar);
        borderText = view.findViewById(R.id.tv_border);
    }

    public final void loadColors() {
        if (MyApplication.colorItems != null && MyApplication.colorItems.size() > 0) {
            setColors(MyApplication.colorItems);
            return;
        }
        loadSubscription = Observable
                .fromCallable(ColorCatalog::getColors)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onColorsLoaded, Throwable::printStackTrace);
    }

    @SuppressLint("SetTextI18n")
    public final void bindViews(final View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter receives this same colors list, which setColors refills in place.
        adapter = new TextColorAdapter(getContext(), colors, selectedPosition, true);
        adapter.listener = this;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        // (int) (50 * .6f) is 30, so progress 0 to 30 covers widths 3 to 33.
        seekBar.setMax((int) (50 * .6f));
        // seek bar progress is the border width minus 3
        int width = borderWidth - 3;
        seekBar.setProgress(width);
        borderText.setText(width + "");
        // The bar starts disabled because no entry is matched yet.
        seekBar.setEnabled(selectedPosition > 0);

        loadColors();
        // Only drags by the user update borderWidth. For example, progress 10 gives width 13, and
        // the label shows 10.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    borderWidth = progress + 3;
                    if (borderText != null) {
                        borderText.setText((borderWidth - 3) + "");
                    }
                    if (listener != null) {
                        listener.onBorderWidthChanged(borderWidth);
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
     * Matches the sticker's border gradient against the catalog by array content, skipping the
     * null entry, and keeps the first hit. A null sticker or gradient leaves -1. It then re-places
     * the bar at borderWidth - 3.
     */
    public final void updateSelection() {
        selectedPosition = -1;
        if (textSticker == null) {
            return;
        }
        ColorItem item = textSticker.getBorderGradient();
        if (item != null) {
            for (int i = 0; i < colors.size(); i++) {
                if (colors.get(i) == null)
                    continue;
                if (Arrays.equals(item.getColors(), colors.get(i).getColors())) {
                    selectedPosition = i;
                    break;
                }
            }
        }
        // borderWidth is not re-read from the sticker here, so the bar shows the width this
        // fragment last held.
        int width = borderWidth - 3;
        if (seekBar != null) {
            seekBar.setProgress(width);
            seekBar.setEnabled(selectedPosition > 0);
        } else {
            borderText.setText(width + "");
        }
    }

    /**
     * Only the gradient match and the highlight follow the new sticker. borderWidth keeps its
     * current value.
     */
    public void updateSticker(TextSticker textSticker) {
        if (textSticker == null) {
            return;
        }
        this.textSticker = textSticker;
        updateSelection();
        if (adapter != null) {
            adapter.setSelectedPosition(selectedPosition, true);
        }
        if (recyclerView != null &&
                selectedPosition >= 0 &&
                selectedPosition < colors.size()) {
            recyclerView.scrollToPosition(selectedPosition);
        }
    }

    /**
     * Null or empty input keeps the current list. Otherwise catalog entry k lands at position k +
     * 1 behind the null entry.
     */
    public final void setColors(List<ColorItem> colorItems) {
        if (colorItems == null || colorItems.size() == 0) {
            return;
        }
        colors.clear();
        colors.addAll(colorItems);
        // first entry stands for "no color"
        colors.add(0, null);

        // The selection is recomputed after the insert because the indices shifted by one.
        updateSelection();

        if (adapter != null) {
            adapter.setSelectedPosition(selectedPosition, false);
            // The adapter shares this list, so it must be told that the contents were replaced.
            adapter.notifyDataSetChanged();
        }
        if (recyclerView != null &&
                selectedPosition >= 0 &&
                selectedPosition < colors.size()) {
            recyclerView.scrollToPosition(selectedPosition);
        }
    }

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_color_child_border, container, false);
    }

    @Override
    public void initListeners(View view) {

    }

    @Override
    public void loadData(View view) {
        bindViews(view);
    }

    @Override
    public void onDestroyView() {
        // Stops a pending catalog load from calling setColors after the views are gone.
        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
        }
        super.onDestroyView();
    }

    /**
     * onBorderWidthChanged receives the full width, from 3 upward, not the value shown in the
     * label.
     */
    public interface BorderListener {
        void onBorderWidthChanged(int width);

        void onBorderColorSelected(ColorItem color, int position);
    }

}

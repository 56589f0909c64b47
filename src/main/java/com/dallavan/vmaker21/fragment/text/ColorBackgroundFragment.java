/*
 * Lets the user choose a background fill color for a text sticker from a horizontal list and set
 * its opacity with a seek bar, reporting both to a BackgroundListener. loadData calls bindViews,
 * which builds the adapter over the shared colors list, places the bar at the sticker's fill alpha
 * and then calls loadColors. The catalog comes either from MyApplication.colorItems or from an
 * RxJava load on the io scheduler. setColors puts a null "no color" entry at index 0 and
 * recomputes selectedPosition by matching the sticker's fill gradient. updateSticker later resyncs
 * the bar, label and highlight when a different sticker is edited.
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

public class ColorBackgroundFragment extends BaseFragment implements TextColorAdapter.ColorSelectListener {

    public final static String TAG =
            ColorBackgroundFragment.class.getSimpleName();

    public final static int MAX_OPACITY = 255;
    /**
     * Seek bar progress is alpha minus this offset, and (int) (255 * .2f) is 51. With the max set
     * in bindViews to 255 - 51 = 204, the bar covers alpha 51 to 255.
     */
    public final static int OPACITY_OFFSET = (int) (MAX_OPACITY * .2f);

    public RecyclerView recyclerView;
    public io.reactivex.rxjava3.disposables.Disposable loadSubscription;
    public SeekBar seekBar;
    public TextView opacityText;
    public TextSticker textSticker;
    public TextColorAdapter adapter;
    /**
     * Index into colors of the entry matching the sticker. -1 means no match and 0 is the null
     * entry, so the opacity bar is enabled only when the index is above 0.
     */
    public int selectedPosition = -1;
    public List<ColorItem> colors = new ArrayList<>();

    public BackgroundListener listener = null;

    public ColorBackgroundFragment() {

    }

    /**
     * Success callback of loadColors, delivered on the main thread so setColors can touch the
     * adapter. The subscription is disposed after the single value from fromCallable arrives.
     */
    private void onColorsLoaded(final List<ColorItem> colorItems) throws Exception {
        setColors(colorItems);
        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
        }
    }

    public ColorBackgroundFragment setListener(BackgroundListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Stores the sticker so bindViews, updateSelection and updateSticker can read its fill alpha
     * and gradient. With a null sticker, updateSelection leaves the index at -1.
     */
    public static ColorBackgroundFragment newInstance(final TextSticker sticker) {
        final ColorBackgroundFragment fragment = new ColorBackgroundFragment();
        fragment.textSticker = sticker;
        return fragment;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onColorSelected(ColorItem color, int position) {
        selectedPosition = position;
        if (color == null) {
            // no color: seek bar back to full opacity
            seekBar.setProgress(OPACITY_OFFSET * 4);
            opacityText.setText(100 + "");
        }
        if (null != listener) {
            listener.onBackgroundColorSelected(color, position);
        }
        seekBar.setEnabled(selectedPosition > 0);
    }

    /**
     * Reuses MyApplication.colorItems when it already holds entries. Otherwise the catalog is
     * loaded through the Observable chain and delivered to onColorsLoaded.
     */
    public final void loadColors() {
        if (MyApplication.colorItems != null && MyApplication.colorItems.size() > 0) {
            setColors(MyApplication.colorItems);
            return;
        }
        // The catalog query runs off the main thread and the result is observed on the main
        // thread. A failure is only printed, so colors stays as it was and the list shows nothing
        // new.
        loadSubscription = Observable
                .fromCallable(ColorCatalog::getColors)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onColorsLoaded, Throwable::printStackTrace);
    }

    @SuppressLint("SetTextI18n")
    public final void bindViews(final View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        seekBar = view.findViewById(R.id.seek_bar);
        opacityText = view.findViewById(R.id.tv_opacity);

        // The adapter is given this same list object. setColors only refills it in place, then
        // calls adapter.notifyDataSetChanged().
        adapter = new TextColorAdapter(getContext(), colors, selectedPosition, true);
        adapter.listener = this;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        if (null != textSticker) {
            seekBar.setMax(MAX_OPACITY - OPACITY_OFFSET);
            int fillAlpha = textSticker.getFillAlpha();
            seekBar.setProgress(fillAlpha - OPACITY_OFFSET);
            opacityText.setText(fillAlpha * 100 / MAX_OPACITY + "");
            // selectedPosition is still -1 at this point, so the bar starts disabled until
            // setColors finds a match.
            seekBar.setEnabled(selectedPosition > 0);

        }
        loadColors();
        // Only drags by the user are forwarded, and the setProgress calls in this class are
        // ignored. Progress 0 gives alpha 51, shown as 20, and the listener receives the raw alpha
        // rather than the percent.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // seek bar starts at the minimum alpha
                    int alpha = progress + OPACITY_OFFSET;
                    opacityText.setText((alpha * 100 / MAX_OPACITY) + "");
                    if (null != listener) {
                        listener.onOpacityChanged(alpha);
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
     * Compares the color arrays of the sticker's fill gradient with each catalog entry by content,
     * skipping the null entry, and keeps the first match. A null sticker or gradient leaves -1.
     */
    public final void updateSelection() {
        selectedPosition = -1;
        if (textSticker == null) {
            return;
        }
        ColorItem item = textSticker.getFillGradient();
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
        // The bar may not be bound yet when this runs before bindViews.
        if (seekBar != null) {
            seekBar.setEnabled(selectedPosition > 0);
        }
    }

    @SuppressLint("SetTextI18n")
    public void updateSticker(TextSticker textSticker) {
        if (textSticker == null) {
            return;
        }
        this.textSticker = textSticker;
        int fillAlpha = textSticker.getFillAlpha();
        seekBar.setProgress(fillAlpha - OPACITY_OFFSET);
        opacityText.setText(fillAlpha * 100 / MAX_OPACITY + "");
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
     * Null or empty input keeps the current list. Otherwise the list becomes the catalog with a
     * null in front, so catalog entry k appears at position k + 1.
     */
    public final void setColors(List<ColorItem> colorItems) {
        if (colorItems == null || colorItems.size() == 0) {
            return;
        }
        colors.clear();
        colors.addAll(colorItems);
        // first entry stands for "no color"
        colors.add(0, null);

        // The selection is recomputed after the insert because every catalog index has shifted by
        // one.
        updateSelection();

        if (adapter != null) {
            adapter.setSelectedPosition(selectedPosition, false);
            // Needed because the adapter holds this same list object, which was changed in place.
            adapter.notifyDataSetChanged();
        }
        // The bounds check skips scrolling when there is no match (-1).
        if (recyclerView != null &&
                selectedPosition >= 0 &&
                selectedPosition < colors.size()) {
            recyclerView.scrollToPosition(selectedPosition);
        }
    }

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_color_child_background, container, false);
    }

    @Override
    public void initViews(View view) {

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
     * Implemented by the host. onOpacityChanged receives alpha in 51 to 255, and
     * onBackgroundColorSelected receives null for the "no color" entry.
     */
    public interface BackgroundListener {
        void onOpacityChanged(int opacity);

        void onBackgroundColorSelected(ColorItem color, int position);
    }

}

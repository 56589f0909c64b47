/*
 * Lets the user choose a shadow color for a text sticker and set the shadow's radius and x and y
 * offsets, reporting each change to a ShadowListener. The radius uses a plain SeekBar, and the
 * offsets use StartPointSeekBar controls whose double progress is truncated to whole values.
 * loadData calls bindViews, which finds the views, builds the adapter over the shared colors list,
 * places all three bars from the fields seeded by newInstance and then loads the catalog.
 * setColors adds a null "no color" entry at index 0 and updateSelection matches the sticker's
 * shadow gradient. The three bars are enabled and the labels filled only while a catalog color
 * (index above 0) is selected.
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
import com.dallavan.vmaker21.editphoto.view.StartPointSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.base.BaseFragment;
import data.ColorCatalog;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import sticker.text.TextSticker;

public class ShadowFragment extends BaseFragment implements TextColorAdapter.ColorSelectListener {

    public RecyclerView recyclerView;
    public io.reactivex.rxjava3.disposables.Disposable loadSubscription;
    public SeekBar radiusSeekBar;
    public StartPointSeekBar xOffsetSeekBar, yOffsetSeekBar;
    public TextView radiusText, xOffsetText, yOffsetText;
    public TextSticker textSticker;
    public TextColorAdapter adapter;
    /**
     * -1 means no match and 0 is the null entry. Only values above 0 enable the bars and show
     * numbers in the labels.
     */
    public int selectedPosition = -1;
    public List<ColorItem> colors = new ArrayList<>();
    /**
     * Shadow radius. The bar holds radius - 1, so bar values 0 to 29 cover radii 1 to 30.
     */
    public int radius;
    /**
     * Offsets are whole values taken from the double progress of the start-point bars.
     */
    public int xOffset = 0;
    public int yOffset = 0;

    public ShadowListener listener = null;

    public ShadowFragment() {

    }

    private void onColorsLoaded(final List<ColorItem> colorItems) throws Exception {
        setColors(colorItems);
        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
        }
    }

    public ShadowFragment setListener(ShadowListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Copies the sticker's shadow offsets and radius into the fields that bindViews uses to place
     * the bars.
     */
    public static ShadowFragment newInstance(final TextSticker sticker) {
        final ShadowFragment fragment = new ShadowFragment();
        fragment.textSticker = sticker;
        if (sticker != null) {
            fragment.xOffset = sticker.getShadowX();
            fragment.yOffset = sticker.getShadowY();
            fragment.radius = sticker.getShadowRadius();
        }
        return fragment;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onColorSelected(ColorItem color, int position) {
        selectedPosition = position;
        radiusSeekBar.setEnabled(selectedPosition > 0);
        xOffsetSeekBar.setEnabled(selectedPosition > 0);
        yOffsetSeekBar.setEnabled(selectedPosition > 0);

        if (null != listener) {
            listener.onShadowColorSelected(color, position);
            if (xOffset == 0 && yOffset == 0) {
                xOffset = yOffset = 4;
                xOffsetSeekBar.setProgress(xOffset);
                yOffsetSeekBar.setProgress(yOffset);
                listener.onYOffsetChanged(xOffset);
                listener.onXOffsetChanged(yOffset);
            }
            xOffsetText.setText(selectedPosition <= 0 ? "" : xOffset + "");
            yOffsetText.setText(selectedPosition <= 0 ? "" : yOffset + "");
            radiusText.setText(selectedPosition <= 0 ? "" : radius + "");
        }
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
        radiusSeekBar = view.findViewById(R.id.seek_bar_radius);
        xOffsetSeekBar = view.findViewById(R.id.seek_bar_x);
        yOffsetSeekBar = view.findViewById(R.id.seek_bar_y);
        radiusText = view.findViewById(R.id.tv_radius);
        xOffsetText = view.findViewById(R.id.tv_x);
        yOffsetText = view.findViewById(R.id.tv_y);

        adapter = new TextColorAdapter(getContext(), colors, selectedPosition, true);
        adapter.listener = this;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        // Together with radius = progress + 1 this gives radii 1 to 30. For example, radius 5 sits
        // at progress 4.
        radiusSeekBar.setMax(29);

        // The labels stay blank while nothing is matched, which is always the case here before
        // colors load.
        xOffsetText.setText(selectedPosition <= 0 ? "" : xOffset + "");
        yOffsetText.setText(selectedPosition <= 0 ? "" : yOffset + "");
        radiusText.setText(selectedPosition <= 0 ? "" : radius + "");

        // radius seek bar starts at a radius of 1
        radiusSeekBar.setProgress(radius - 1);
        xOffsetSeekBar.setProgress(xOffset);
        yOffsetSeekBar.setProgress(yOffset);

        // The bars start disabled. updateSelection enables them once loadColors finds the shadow
        // gradient in the catalog.
        radiusSeekBar.setEnabled(selectedPosition > 0);
        xOffsetSeekBar.setEnabled(selectedPosition > 0);
        yOffsetSeekBar.setEnabled(selectedPosition > 0);

        // Only drags by the user change the radius, so setProgress calls from this class are
        // ignored.
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    radius = progress + 1;
                    radiusText.setText(radius + "");
                    if (listener != null) {
                        listener.onRadiusChanged(radius);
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

        // The start-point bars report progress as a double through a two-argument callback,
        // handled by the methods below.
        xOffsetSeekBar.setOnSeekBarChangeListener(this::onXOffsetSeekBarChanged);

        yOffsetSeekBar.setOnSeekBarChangeListener(this::onYOffsetSeekBarChanged);

        // Loaded last so that setColors, through updateSelection, can enable the bars and fill the
        // labels that are now bound.
        loadColors();
    }

    /**
     * The cast truncates toward zero, so 2.8 becomes 2 and -2.8 becomes -2.
     */
    private void onXOffsetSeekBarChanged(StartPointSeekBar seekBar, double progress) {
        // values between -1 and 1 snap to zero
        xOffset = (int) (progress > -1 && progress < 1 ? 0 : progress);
        xOffsetText.setText(xOffset + "");

        if (listener != null) {
            listener.onYOffsetChanged(xOffset);
        }
    }

    /**
     * The cast truncates toward zero in the same way as for the x bar.
     */
    private void onYOffsetSeekBarChanged(StartPointSeekBar seekBar, double progress) {
        // values between -1 and 1 snap to zero
        yOffset = (int) (progress > -1 && progress < 1 ? 0 : progress);
        yOffsetText.setText(yOffset + "");

        if (listener != null) {
            listener.onXOffsetChanged(yOffset);
        }
    }

    /**
     * Matches the sticker's shadow gradient against the catalog by array content, skipping the
     * null entry, and keeps the first hit. The views are checked for null, so this can run before
     * bindViews without touching them.
     */
    public final void updateSelection() {
        selectedPosition = -1;
        if (textSticker == null) {
            return;
        }
        ColorItem item = textSticker.getShadowGradient();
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
        if (xOffsetText != null
                && yOffsetText != null
                && radiusText != null) {
            xOffsetText.setText(selectedPosition <= 0 ? "" : xOffset + "");
            yOffsetText.setText(selectedPosition <= 0 ? "" : yOffset + "");
            radiusText.setText(selectedPosition <= 0 ? "" : radius + "");
        }

        if (radiusSeekBar != null
                && xOffsetSeekBar != null
                && yOffsetSeekBar != null) {
            radiusSeekBar.setEnabled(selectedPosition > 0);
            xOffsetSeekBar.setEnabled(selectedPosition > 0);
            yOffsetSeekBar.setEnabled(selectedPosition > 0);
        }
    }

    /**
     * The offsets and radius are not re-read from the new sticker. Only the gradient match,
     * labels, enabled state and highlight are refreshed.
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
     * Null or empty input keeps the current list. Otherwise catalog entry k appears at position k
     * + 1 behind the null entry.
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
            // The adapter shares this list, so it must be told that the contents were replaced in
            // place.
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
        return inflater.inflate(R.layout.fragment_color_child_shadow, container, false);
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
     * Implemented by the host. The radius arrives in 1 to 30 from the bar, and the offsets arrive
     * as truncated whole values.
     */
    public interface ShadowListener {
        void onXOffsetChanged(int offset);

        void onYOffsetChanged(int offset);

        void onRadiusChanged(int radius);

        void onShadowColorSelected(ColorItem color, int position);
    }

}

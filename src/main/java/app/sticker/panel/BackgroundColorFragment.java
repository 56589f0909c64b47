/*
 * Shows a horizontal list of background colors for a text sticker with an opacity slider, and
 * reports picks and opacity changes to a ColorListener. Colors come from the StickerDataManager
 * singleton: loadColors copies them in if they are present, or starts one load and waits for the
 * local broadcast "NOTIFICATION_LOAD_TEXT_DATA_COMPLETE", whose receiver calls loadColors again.
 * setColorItems puts a null "no background" entry at index 0, so selectedColorIndex counts that
 * entry and the opacity row is shown only above 0. setSticker reads the slider and label directly,
 * so initViews must have run first.
 */
package app.sticker.panel;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bs.tech.hsticker2.text.ColorItem;
import com.bstech.slideshow.videomaker.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.adapter.TextColorAdapter;
import app.textsticker.TextSticker;
import app.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import data.StickerDataManager;

public class BackgroundColorFragment extends BaseFragment implements TextColorAdapter.TextColorListener {
    public View opacityLayout;
    public RecyclerView colorRecyclerView;
    public SeekBar opacitySeekBar;
    public TextView opacityText;
    public TextSticker sticker;
    public TextColorAdapter colorAdapter;
    /**
     * -1 means no entry matches the sticker's background; once colors load, 0 is the null entry
     * and real colors start at 1.
     */
    public int selectedColorIndex = -1;
    /**
     * This same list object goes to TextColorAdapter in initViews and is later cleared and
     * refilled in place, never replaced, before the adapter is notified.
     */
    public List<ColorItem> colorItems = new ArrayList<>();
    public static final int MIN_ALPHA = 51;  // 1/5 of 255 = 51
    public static final int MAX_ALPHA = 255;  // Full opacity
    /**
     * Makes loadData run at most once per fragment, even when loadColors runs again while the
     * manager still has no colors.
     */
    public final AtomicBoolean colorsRequested = new AtomicBoolean(false);
    /**
     * Registered in loadColors and removed in onDestroyView; on the load-complete action it reruns
     * loadColors, which then finds the colors filled in.
     */
    public BroadcastReceiver dataLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null && intent == null) return;
            if (intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "NOTIFICATION_LOAD_TEXT_DATA_COMPLETE":
                    loadColors();
                    break;
            }
        }
    };

    public interface ColorListener {
        void onColorSelected(ColorItem item, int position);

        void onOpacityChanged(int alpha);
    }

    public ColorListener listener = null;

    /**
     * The sticker is kept in a field, and initViews reads it to seed the opacity slider.
     */
    public static BackgroundColorFragment newInstance(TextSticker sticker) {
        BackgroundColorFragment fragment = new BackgroundColorFragment();
        fragment.sticker = sticker;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_color_child_background_2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewCreated = true;

        initViews(view);
        // Runs after initViews because setColorItems refreshes colorAdapter and scrolls
        // colorRecyclerView.
        loadColors();
    }

    @Override
    public void onDestroyView() {
        // Unregistering here stops a later broadcast from calling loadColors after the views are
        // gone.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(dataLoadReceiver);
        super.onDestroyView();
    }

    @SuppressLint("SetTextI18n")
    public final void initViews(View view) {
        opacityLayout = view.findViewById(R.id.layout_opacity);
        colorRecyclerView = view.findViewById(R.id.recycler_view);
        opacitySeekBar = view.findViewById(R.id.seek_bar);
        opacityText = view.findViewById(R.id.tv_opacity);

        colorAdapter = new TextColorAdapter(activity, colorItems, selectedColorIndex, true);
        colorAdapter.listener3 = (this);
        colorAdapter.useSlideAnimation(colorRecyclerView);
        colorRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter.enableAnimations(colorRecyclerView, colorRecyclerView.getLayoutManager());
        colorRecyclerView.setAdapter(colorAdapter);

        if (sticker != null) {
            // The slider only covers alpha 51..255, so its range is 0..204 and progress is alpha
            // minus MIN_ALPHA; alpha 153 gives progress 102 and label 153*100/255 = 60.
            opacitySeekBar.setMax(MAX_ALPHA - MIN_ALPHA);
            int currentAlpha = sticker.getBackgroundAlpha();
            opacitySeekBar.setProgress(currentAlpha - MIN_ALPHA);
            opacityText.setText("" + ((currentAlpha * 100) / MAX_ALPHA));
            // selectedColorIndex is still -1 before colors load, so the opacity row starts hidden.
            updateOpacityVisibility(selectedColorIndex);
        }

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user reach the listener; setProgress calls from setSticker or
                // onColorSelected are ignored here.
                if (fromUser) {
                    int alpha = progress + MIN_ALPHA;  // Map 0-204 to 51-255
                    // Integer division truncates the percent: alpha 51 shows 20 and alpha 255
                    // shows 100.
                    opacityText.setText("" + ((alpha * 100) / MAX_ALPHA));
                    if (listener != null) {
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

    public final void loadColors() {
        // Removing first keeps repeated calls from registering the same receiver twice.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(dataLoadReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).registerReceiver(dataLoadReceiver, new IntentFilter("NOTIFICATION_LOAD_TEXT_DATA_COMPLETE"));
        // While a load is running, nothing is filled in; the completion broadcast brings control
        // back here.
        if (StickerDataManager.getInstance().isLoading()) return;
        if (StickerDataManager.getInstance().getColors().size() == 0) {
            if (colorsRequested.compareAndSet(false, true)) {
                StickerDataManager.getInstance().loadData(activity);
            }
        } else {
            setColorItems(StickerDataManager.getInstance().getColors());
        }
    }

    public final void updateSelectedColor() {
        selectedColorIndex = -1;
        // With no sticker the index stays -1, which keeps the opacity row hidden.
        if (sticker == null) return;

        ColorItem currentColor = sticker.getBackgroundColor();
        if (currentColor != null) {
            // Takes the first entry whose color array equals the sticker's by content; the null
            // entry at 0 is skipped, so any match is 1 or more.
            for (int i = 0; i < colorItems.size(); i++) {
                if (colorItems.get(i) != null &&
                        Arrays.equals(currentColor.getColors(), colorItems.get(i).getColors())) {
                    selectedColorIndex = i;
                    break;
                }
            }
        }
        //update opacity visibility
        updateOpacityVisibility(selectedColorIndex);
    }

    @SuppressLint("SetTextI18n")
    public void setSticker(TextSticker sticker) {
        // Must follow initViews, because the slider and label are used without null checks.
        if (sticker == null) return;
        this.sticker = sticker;
        int currentAlpha = this.sticker.getBackgroundAlpha();
        //update opacity
        opacitySeekBar.setProgress(currentAlpha - MIN_ALPHA);
        opacityText.setText("" + ((currentAlpha * 100) / MAX_ALPHA));
        //update selected
        updateSelectedColor();
        if (colorAdapter != null) {
            colorAdapter.setSelectedPosition(selectedColorIndex, true);
        }
        // Scroll to selected position
        if (colorRecyclerView != null && selectedColorIndex >= 0 && selectedColorIndex < colorItems.size()) {
            // Scrolls only when a real match was found, so -1 never scrolls.
            colorRecyclerView.scrollToPosition(selectedColorIndex);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void setColorItems(List<ColorItem> colors) {
        // A null or empty list is ignored and the previous items stay.
        if (colors == null || colors.size() == 0) return;
        colorItems.clear();
        colorItems.addAll(colors);

        // The inserted null moves each manager color k to index k+1, matching the check in
        // updateOpacityVisibility.
        colorItems.add(0, null);
        updateSelectedColor();

        if (colorAdapter != null) {
            colorAdapter.setSelectedPosition(selectedColorIndex, false);
            // A full refresh, because the whole list contents were replaced.
            colorAdapter.notifyDataSetChanged();
        }
        if (colorRecyclerView != null && selectedColorIndex >= 0 && selectedColorIndex < colorItems.size()) {
            colorRecyclerView.scrollToPosition(selectedColorIndex);
        }
    }

    public final void updateOpacityVisibility(int selectedPosition) {
        if (selectedPosition > 0) { // position 0 is the empty entry added in setColorItems
            showView(opacityLayout);
        } else {
            invisibleView(opacityLayout);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onColorSelected(ColorItem item, int position) {
        selectedColorIndex = position;
        // Picking the null entry resets the slider to progress 204, alpha 255, shown as 100;
        // onOpacityChanged is not sent for this reset.
        if (item == null) {
            opacitySeekBar.setProgress(MAX_ALPHA - MIN_ALPHA);
            opacityText.setText(100 + "");
        }
        if (listener != null) {
            listener.onColorSelected(item, position);
        }
        updateOpacityVisibility(selectedColorIndex);
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public BackgroundColorFragment setListener(ColorListener listener) {
        this.listener = listener;
        return this;
    }
}

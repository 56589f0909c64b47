/*
 * Drives the text colour and opacity controls of a text sticker panel: a horizontal colour strip
 * and a seek bar mapped to alpha 51..255, both reported through OpacityListener. loadColors reads
 * StickerDataManager's cache, or starts one load and waits for the completion broadcast, which
 * calls loadColors again. setColors copies the colours as they are with no leading null entry, so
 * index 0 is a real colour. No controls here are hidden by the selection. setSticker moves the
 * selection and the opacity bar to the values of a newly chosen sticker.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.TextColorAdapter;
import app.textsticker.TextSticker;
import app.ui.BaseFragment;

import com.bs.tech.hsticker2.text.ColorItem;
import com.bstech.slideshow.videomaker.R;

import data.StickerDataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class OpacityFragment extends BaseFragment implements TextColorAdapter.TextColorListener {

    /**
     * Alpha bounds within 0..255. The bar position is alpha - MIN_OPACITY, so it spans 0..204.
     */
    public static final int MIN_OPACITY = 51;
    public static final int MAX_OPACITY = 51*5;

    public SeekBar opacityBar;
    public TextView opacityText;
    public TextSticker sticker;
    public RecyclerView colorList;
    /**
     * Index into colors of the entry that matches the sticker's fill colour, or -1.
     */
    public int selectedIndex = -1;
    public TextColorAdapter adapter;
    public List<ColorItem> colors = new ArrayList<>();
    /**
     * Guards loadData so this fragment requests a load at most once. Nothing here clears it.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored. The completion broadcast runs loadColors
            // again, which now finds the cache filled.
            if ((context == null && intent == null) || intent.getAction() == null) {
                return;
            }
            switch (Objects.requireNonNull(intent.getAction())) {
                case "NOTIFICATION_LOAD_TEXT_DATA_COMPLETE":
                    loadColors();
                    break;
            }
        }
    };
    public OpacityListener listener = null;

    public static OpacityFragment newInstance(TextSticker sticker) {
        OpacityFragment fragment = new OpacityFragment();
        fragment.sticker = sticker;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_color_child_text_2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewCreated = true;
        initViews(view);
        loadColors();
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super.onDestroyView, so no completion broadcast reaches setColors
        // once the view is gone.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @SuppressLint("SetTextI18n")
    public final void initViews(View view) {
        colorList = view.findViewById(R.id.recycler_view);
        opacityBar = view.findViewById(R.id.seek_bar);
        opacityText = view.findViewById(R.id.tv_opacity);
        adapter = new TextColorAdapter(activity, colors, selectedIndex, false);
        // Routes taps in the strip to onColorSelected.
        adapter.listener3 = this;
        adapter.useSlideAnimation(colorList);
        colorList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter.enableAnimations(colorList, colorList.getLayoutManager());
        colorList.setAdapter(adapter);
        // Without a sticker, the bar and label are left as inflated.
        if (sticker != null) {
            opacityBar.setMax(MAX_OPACITY - MIN_OPACITY);
            int alpha = sticker.getAlpha();
            // For example, alpha 128 gives bar position 77 and label 50, because 128 * 100 / 255
            // rounds down to 50 in integer division.
            opacityBar.setProgress(alpha - MIN_OPACITY);
            opacityText.setText(alpha * 100 / 255 + "");
        }
        opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                // Only user drags are reported, so setSticker moving the bar doesn't trigger
                // onTextOpacityChanged.
                if (fromTouch) {
                    // Reports raw alpha, not the percentage. Position 204 gives 255 and label 100.
                    int opacity = progress + MIN_OPACITY;
                    opacityText.setText(opacity * 100 / 255 + "");
                    if (listener != null) {
                        listener.onTextOpacityChanged(opacity);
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
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter("NOTIFICATION_LOAD_TEXT_DATA_COMPLETE"));
        // Waits for the completion broadcast rather than reading a cache that is still filling.
        if(StickerDataManager.getInstance().isLoading()){
            return;
        }
        // Only the first call that finds an empty cache starts loadData. Later calls pass the
        // empty list to setColors, which ignores it.
        if (StickerDataManager.getInstance().getColors().size() == 0 && loading.compareAndSet(false, true)) {
            StickerDataManager.getInstance().loadData(activity);
        } else {
            setColors(StickerDataManager.getInstance().getColors());
        }
    }

    /**
     * Takes the first entry whose colour array equals the sticker's fill colour. It stays -1 when
     * nothing matches or no sticker is set.
     */
    public final void refreshSelection() {
        selectedIndex = -1;
        if (sticker == null) {
            return;
        }
        ColorItem color = sticker.getFillColor();
        if (color != null) {
            for (int i = 0; i < colors.size(); i++) {
                if (colors.get(i) != null && Arrays.equals(color.getColors(), colors.get(i).getColors())) {
                    selectedIndex = i;
                    break;
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void setSticker(TextSticker sticker) {
        if (sticker == null) {
            return;
        }
        this.sticker = sticker;
        refreshSelection();
        if (adapter != null) {
            adapter.setSelectedPosition(selectedIndex, true);
        }
        // Redraws the bar and label with the same alpha mapping as initViews.
        int alpha = this.sticker.getAlpha();
        opacityBar.setProgress(alpha - MIN_OPACITY);
        opacityText.setText(alpha * 100 / 255 + "");
        if (colorList != null && selectedIndex >= 0 && selectedIndex < colors.size()) {
            colorList.scrollToPosition(selectedIndex);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void setColors(List<ColorItem> colors) {
        // Keeps the previous colours when given nothing.
        if (colors == null || colors.size() == 0) {
            return;
        }
        // Refilled in place because this list object is the one handed to the adapter.
        this.colors.clear();
        this.colors.addAll(colors);
        // The selection is recomputed after the refill so the index points into the new list.
        refreshSelection();
        if (adapter != null) {
            adapter.setSelectedPosition(selectedIndex, false);
            adapter.notifyDataSetChanged();
        }
        if (colorList != null && selectedIndex >= 0 && selectedIndex < this.colors.size()) {
            colorList.scrollToPosition(selectedIndex);
        }
    }

    /**
     * Stores the tapped position and forwards the colour. The opacity is left unchanged.
     */
    @Override
    public void onColorSelected(ColorItem color, int position) {
        this.selectedIndex = position;
        if (listener != null) {
            listener.onTextColorChanged(color, position);
        }
    }

    public OpacityFragment setListener(OpacityListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OpacityListener {

        public void onTextOpacityChanged(int opacity);

        public void onTextColorChanged(ColorItem color, int position);
    }
}

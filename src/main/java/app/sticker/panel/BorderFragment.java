/*
 * Drives the border controls of a text sticker panel: a horizontal colour strip and a width seek
 * bar, both reported through BorderListener. Colours come from the shared StickerDataManager.
 * loadColors either takes its cached list or starts a load and waits for the completion broadcast,
 * which calls loadColors again. setColors puts the colours behind a leading null entry that means
 * no border, and refreshSelection matches the sticker's border colour against that list. The width
 * is kept in progress and shown on the bar as width minus 3.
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

public class BorderFragment extends BaseFragment implements TextColorAdapter.TextColorListener {
    public View borderLayout;
    public SeekBar seekBar;
    public TextView valueText;
    public TextSticker sticker;
    public RecyclerView colorList;
    /**
     * Adapter position of the colour that matches the sticker's border colour. It is -1 when
     * nothing matches, and 0 is the leading null entry.
     */
    public int selectedIndex = -1;
    public TextColorAdapter adapter;
    /**
     * This is the same list object handed to the adapter in initViews, and setColors refills it in
     * place before notifying.
     */
    public List<ColorItem> colors = new ArrayList<>();
    /**
     * Holds the border width, not the bar position. The bar shows progress - 3 and the label
     * progress - 2, so width 20 gives bar 17 and label 18.
     */
    public int progress = 0;
    /**
     * Set by the first loadColors that finds the cache empty, so this fragment asks
     * StickerDataManager to load at most once. Nothing here clears it.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored. The completion broadcast runs loadColors
            // again, which now finds the data ready.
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
    public BorderListener listener = null;

    /**
     * Copies the border width before any view exists, so initViews can place the bar from
     * progress.
     */
    public static BorderFragment newInstance(TextSticker sticker) {
        BorderFragment fragment = new BorderFragment();
        fragment.sticker = sticker;
        if (fragment.sticker != null) {
            fragment.progress = sticker.getBorderWidth();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_color_child_border_2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewCreated = true;
        // initViews runs first so that, when colours are already cached, setColors finds the
        // adapter and list to notify and scroll.
        initViews(view);
        loadColors();
    }

    @SuppressLint("SetTextI18n")
    public final void initViews(View view) {
        borderLayout = view.findViewById(R.id.layout_border);
        colorList = view.findViewById(R.id.recycler_view);
        seekBar = view.findViewById(R.id.seek_bar);
        valueText = view.findViewById(R.id.tv_border);
        adapter = new TextColorAdapter(activity, colors, selectedIndex, true);
        // Routes taps in the strip to onColorSelected.
        adapter.listener3 = this;
        adapter.useSlideAnimation(colorList);
        colorList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter.enableAnimations(colorList, colorList.getLayoutManager());
        colorList.setAdapter(adapter);
        // The bar spans 0..29, which is widths 3..32 after the offset of 3.
        seekBar.setMax(29);
        seekBar.setProgress(progress - 3);
        valueText.setText(String.valueOf(progress - 3 + 1));
        // Before any colours load, selectedIndex is -1, so the width controls start hidden until a
        // real colour is matched or tapped.
        updateBorderVisibility(selectedIndex);
        if (selectedIndex > 0) {
            showView(borderLayout);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                // Only user drags are forwarded, so setProgress calls from refreshSelection or
                // onColorSelected don't reach the listener.
                if (fromTouch) {
                    // Converts the bar position back to a width, so position 0 reports width 3.
                    BorderFragment.this.progress = progress + 3;
                    if (valueText != null) {
                        valueText.setText(BorderFragment.this.progress - 3 + 1+"");
                    }
                    if (listener != null) {
                        listener.onBorderWidthChanged(BorderFragment.this.progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    public final void loadColors() {
        // Unregistering first keeps the receiver registered only once, because loadColors is
        // called both from onViewCreated and from the receiver itself.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter("NOTIFICATION_LOAD_TEXT_DATA_COMPLETE"));
        // While a load is in flight, this waits for the completion broadcast instead of reading a
        // partly filled cache.
        if(StickerDataManager.getInstance().isLoading()){
            return;
        }
        // compareAndSet lets only the first call that finds an empty cache start loadData. A later
        // call with the cache still empty goes to setColors, which ignores an empty list.
        if (StickerDataManager.getInstance().getColors().size() == 0 && loading.compareAndSet(false, true)) {
            StickerDataManager.getInstance().loadData(activity);
        } else {
            setColors(StickerDataManager.getInstance().getColors());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the receiver together with the view, so a late completion broadcast can't run
        // setColors on detached views.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
    }

    @SuppressLint("SetTextI18n")
    public final void refreshSelection() {
        // The reset comes first, so a border colour missing from the list ends with no selection
        // rather than a stale index.
        selectedIndex = -1;
        if (sticker == null) {
            return;
        }
        ColorItem color = sticker.getBorderColor();
        if (color != null) {
            // Colour arrays are compared by content. The null first entry is skipped, so a sticker
            // with a border colour never selects index 0.
            for (int i = 0; i < colors.size(); i++) {
                if (colors.get(i) != null
                        && Arrays.equals(color.getColors(),
                        colors.get(i).getColors())) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        // Redraws the bar and label from progress, which setSticker has just updated, and then the
        // visibility of the width controls.
        if (seekBar != null) {
            seekBar.setProgress(progress - 3);
            if (valueText != null) {
                valueText.setText(progress - 3 + 1+"");
            }
            updateBorderVisibility(selectedIndex);
        } else {
            valueText.setText(progress - 3 + 1+"");
        }
    }

    public void setSticker(TextSticker sticker) {
        if (sticker == null) {
            return;
        }
        this.sticker = sticker;
        // The width is copied before refreshSelection because that method redraws the bar from
        // progress.
        this.progress = sticker.getBorderWidth();
        refreshSelection();
        if (adapter != null) {
            adapter.setSelectedPosition(selectedIndex, true);
        }
        // The bounds check guards against an index computed before the colours were loaded.
        if (colorList != null && selectedIndex >= 0 && selectedIndex < colors.size()) {
            colorList.scrollToPosition(selectedIndex);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void setColors(List<ColorItem> colors) {
        // An empty or missing list leaves the current colours as they are.
        if (colors == null || colors.size() == 0) {
            return;
        }
        this.colors.clear();
        this.colors.addAll(colors);
        // The null at position 0 is the no-border choice. Inserting it before refreshSelection
        // keeps the matched index in line with adapter positions.
        this.colors.add(0, null);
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
     * Index 0 (no border) and -1 (no match) both hide the width controls.
     */
    public final void updateBorderVisibility(int selectedIndex) {
        if (selectedIndex > 0) {
            showView(borderLayout);
        } else {
            invisibleView(borderLayout);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onColorSelected(ColorItem color, int position) {
        this.selectedIndex = position;
        updateBorderVisibility(position);
        if (listener != null) {
            listener.onBorderColorChanged(color, position);
            if(color != null) {
                // Picking a colour while the width is still 0 applies a default of 20 (bar 17,
                // label 18) and reports it.
                if (progress == 0) {
                    progress = 20;
                    if (seekBar != null) {
                        seekBar.setProgress(progress - 3);
                    }
                    if(valueText != null){
                        valueText.setText(String.valueOf(progress-3+1));
                    }
                    listener.onBorderWidthChanged(progress);
                }
            }else{
                // Choosing the null entry resets the width to the minimum of 3, which is bar 0 and
                // label 1, and reports it.
                progress = 3;
                if(seekBar != null){
                    seekBar.setProgress(0);
                }
                if(valueText != null){
                    valueText.setText(String.valueOf(3-3+1));
                }
                listener.onBorderWidthChanged(progress);
            }
        }
    }

    public BorderFragment setListener(BorderListener listener) {
        this.listener = listener;
        return this;
    }

    public interface BorderListener {
        public void onBorderWidthChanged(int width);

        public void onBorderColorChanged(ColorItem color, int position);
    }
}

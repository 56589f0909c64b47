/*
 * Drives the shadow controls of a text sticker panel: a horizontal colour strip, a radius bar and
 * two StartPointSeekBar offsets for x and y, with each change reported through ShadowListener.
 * Shadow values are copied from the sticker in newInstance and setSticker, then pushed onto the
 * bars once those exist. Colours come from StickerDataManager through loadColors and the
 * completion broadcast, and setColors puts a null entry at index 0 for no shadow. The sliders and
 * their value labels are shown only while a real colour (index above 0) is selected. Choosing a
 * colour while both offsets are 0 applies a default offset.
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
import app.editor.ProgressTextHelper;
import app.textsticker.TextSticker;
import app.ui.BaseFragment;

import com.bs.tech.hsticker2.text.ColorItem;
import com.dallavan.vmaker21.editphoto.view.StartPointSeekBar;
import com.bstech.slideshow.videomaker.R;

import data.StickerDataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShadowFragment extends BaseFragment implements TextColorAdapter.TextColorListener {

    /**
     * Holds the three sliders, and is hidden unless a real colour is selected.
     */
    public View seekBarLayout;
    public SeekBar radiusBar;
    public StartPointSeekBar xBar;
    public StartPointSeekBar yBar;
    public TextView radiusText;
    public TextView xText;
    public TextView yText;
    public TextSticker sticker;
    public RecyclerView colorList;
    /**
     * Adapter position matching the sticker's shadow colour. It is -1 when nothing matches, and 0
     * is the null no-shadow entry.
     */
    public int selectedIndex = -1;
    public TextColorAdapter adapter;
    public List<ColorItem> colors = new ArrayList<>();
    /**
     * Shadow x offset, passed straight to xBar with no offset, unlike the radius.
     */
    public int xValue = 0;
    public int yValue = 0;
    /**
     * Blur radius. The radius bar shows radius - 1.
     */
    public int radius;
    /**
     * Set by the first loadColors that finds the cache empty, so loadData is requested at most
     * once by this fragment.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored. The completion broadcast runs loadColors
            // again.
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
    public ShadowListener listener = null;

    /**
     * Copies the offsets and radius before any view exists so initViews can place the bars and
     * labels from the fields.
     */
    public static ShadowFragment newInstance(TextSticker sticker) {
        ShadowFragment fragment = new ShadowFragment();
        fragment.sticker = sticker;
        if (fragment.sticker != null) {
            fragment.xValue = sticker.getShadowDx();
            fragment.yValue = sticker.getShadowDy();
            fragment.radius = sticker.getShadowRadius();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_color_child_shadow_2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewCreated = true;
        initViews(view);
        loadColors();
    }

    @SuppressLint("SetTextI18n")
    public final void initViews(View view) {
        seekBarLayout = view.findViewById(R.id.group_layout_seekbar);
        colorList = view.findViewById(R.id.recycler_view);
        radiusBar = view.findViewById(R.id.seek_bar_radius);
        xBar = view.findViewById(R.id.seek_bar_x);
        yBar = view.findViewById(R.id.seek_bar_y);
        radiusText = view.findViewById(R.id.tv_radius);
        xText = view.findViewById(R.id.tv_x);
        yText = view.findViewById(R.id.tv_y);
        adapter = new TextColorAdapter(activity, colors, selectedIndex, true);
        // Routes taps in the strip to onColorSelected.
        adapter.listener3 = this;
        adapter.useSlideAnimation(colorList);
        colorList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter.enableAnimations(colorList, colorList.getLayoutManager());
        colorList.setAdapter(adapter);
        // The bar spans 0..29, which is radius 1..30.
        radiusBar.setMax(29);
        // Labels are blank for index 0 (no shadow) and -1 (no match), so values only appear next
        // to a real colour.
        xText.setText((selectedIndex <= 0 ? "" : xValue + ""));
        yText.setText((selectedIndex <= 0 ? "" : yValue + ""));
        radiusText.setText((selectedIndex > 0 ? radius + "" : ""));
        // Radius 1 puts the bar at 0, while the offset bars take their values directly.
        radiusBar.setProgress(radius - 1);
        xBar.setProgress(xValue);
        yBar.setProgress(yValue);
        updateSeekBarVisibility(selectedIndex);
        radiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                if (fromTouch) {
                    // Converts the bar position to a radius, so position 9 reports radius 10.
                    radius = progress + 1;
                    ProgressTextHelper.appendAndSetText(new StringBuilder(),radius,"",radiusText);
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
        // Unlike the radius bar, this callback has no from-touch flag, so it filters nothing by
        // source.
        xBar.setOnSeekBarChangeListener((seekBar, progress) -> {
            // Any value strictly between -1 and 1 becomes 0; anything else goes through the int
            // cast before being shown and reported.
            xValue = progress > -1 && progress < 1 ? 0 : (int) progress;
            ProgressTextHelper.appendAndSetText(new StringBuilder(),xValue,"",xText);
            if (listener != null) {
                listener.onXChanged(xValue);
            }
        });
        yBar.setOnSeekBarChangeListener((seekBar, progress) -> {
            yValue = progress > -1 && progress < 1 ? 0 : (int) progress;
            ProgressTextHelper.appendAndSetText(new StringBuilder(),yValue,"",yText);
            if (listener != null) {
                listener.onYChanged(yValue);
            }
        });
    }

    public final void loadColors() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        // Unregistering first keeps one registration, since both onViewCreated and the receiver
        // call loadColors.
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter("NOTIFICATION_LOAD_TEXT_DATA_COMPLETE"));
        // While a load is in flight, this waits for the completion broadcast instead.
        if(StickerDataManager.getInstance().isLoading()){
            return;
        }
        // compareAndSet lets only the first empty-cache call start loadData. A later one passes
        // the empty list to setColors, which ignores it.
        if (StickerDataManager.getInstance().getColors().size() == 0 && loading.compareAndSet(false, true)) {
            StickerDataManager.getInstance().loadData(activity);
        } else {
            setColors(StickerDataManager.getInstance().getColors());
        }
    }

    /**
     * Matches the sticker's shadow colour against colors, then redraws the labels and slider
     * visibility from the result.
     */
    public final void refreshSelection() {
        selectedIndex = -1;
        if (sticker == null) {
            return;
        }
        ColorItem color = sticker.getShadowColor();
        if (color != null) {
            for (int i = 0; i < colors.size(); i++) {
                // Colour arrays are compared by content, and the null first entry is skipped.
                if (colors.get(i) != null && Arrays.equals(color.getColors(), colors.get(i).getColors())) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        // The labels exist only after initViews. Before that, only the index is updated.
        if (xText != null && yText != null && radiusText != null) {
            xText.setText((selectedIndex <= 0 ? "" : xValue + ""));
            yText.setText((selectedIndex <= 0 ? "" : yValue + ""));
            radiusText.setText((selectedIndex > 0 ? radius + "" : ""));
        }
        updateSeekBarVisibility(selectedIndex);
    }

    public void setSticker(TextSticker sticker) {
        if (sticker == null) {
            return;
        }
        this.sticker = sticker;
        // Values are read before refreshSelection so the labels it writes show the new sticker's
        // shadow.
        xValue = sticker.getShadowDx();
        yValue = sticker.getShadowDy();
        radius = sticker.getShadowRadius();
        // The bars exist only once initViews has run. Until then the values wait in the fields,
        // and initViews applies them.
        if (radiusBar != null && xBar != null && yBar != null) {
            radiusBar.setProgress(radius - 1);
            xBar.setProgress(xValue);
            yBar.setProgress(yValue);
        }
        refreshSelection();
        if (adapter != null) {
            adapter.setSelectedPosition(selectedIndex, true);
        }
        if (colorList != null && selectedIndex >= 0 && selectedIndex < colors.size()) {
            colorList.scrollToPosition(selectedIndex);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void setColors(List<ColorItem> colors) {
        if (colors == null || colors.size() == 0) {
            return;
        }
        this.colors.clear();
        this.colors.addAll(colors);
        // The null at position 0 is the no-shadow choice. It is added before refreshSelection so
        // matched indices line up with adapter positions.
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
     * Index 0 (no shadow) and -1 (no match) both hide the sliders.
     */
    public final void updateSeekBarVisibility(int selectedIndex) {
        if (selectedIndex > 0) {
            showView(seekBarLayout);
        } else {
            invisibleView(seekBarLayout);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onColorSelected(ColorItem color, int position) {
        this.selectedIndex = position;
        updateSeekBarVisibility(position);
        if (listener != null) {
            listener.onColorChanged(color, position);
            // When both offsets are 0, a colour choice sets both bars to 4 and reports x and y to
            // the listener after the colour.
            if (xValue == 0 && yValue == 0) {
                xValue = 4;
                yValue = 4;
                xBar.setProgress(xValue);
                yBar.setProgress(yValue);
                listener.onXChanged(xValue);
                listener.onYChanged(yValue);
            }
            // Labels are refreshed after any default offsets so they show the values just
            // reported, or blank for index 0.
            xText.setText((selectedIndex <= 0 ? "" : xValue + ""));
            yText.setText((selectedIndex <= 0 ? "" : yValue + ""));
            radiusText.setText((selectedIndex > 0 ? radius + "" : ""));
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super.onDestroyView so a late completion broadcast can't reach
        // setColors once the view is gone.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    public ShadowFragment setListener(ShadowListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ShadowListener {

        public void onXChanged(int x);

        public void onYChanged(int y);

        public void onRadiusChanged(int radius);

        public void onColorChanged(ColorItem color, int position);
    }
}

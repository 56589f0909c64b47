/*
 * Lets the user tune seven listed image adjustments with one shared seek bar and applies them to a
 * single GPUImage filter group. A horizontal list picks which adjustment the bar edits. The chosen
 * row's position is kept in selectedIndex and also serves as a MODE_ constant. Progress values
 * live in int fields, are restored from an EditState in newInstance before any view exists, and
 * are pushed into matching filters of the group only when a drag ends. Each applied change or
 * reset reports the group and all seven values to the optional listener, and the reset button's
 * opacity tracks whether the values sit at their neutral settings.
 */
package app.editor;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bstech.slideshow.videomaker.R;

import app.ui.BaseFragment;
import app.edit.model.EditState;
import app.imageedit.FeatureGate;
import math.FilterMath;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import androidx.core.content.ContextCompat;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Expects to be built through newInstance, which fills the filter group and progress fields that
 * initSeekBar and applyProgress later read.
 */
public class AdjustFragment extends BaseFragment {

    /**
     * Host callbacks: the tracking pair brackets a drag, and onFilterChanged delivers the current
     * group plus every stored progress value after an applied change or a reset.
     */
    public interface AdjustListener {
        void onTrackingStarted();
        void onTrackingStopped();
        void onFilterChanged(GPUImageFilterGroup group,
                             int brightness, int contrast,
                             int hue, int tone, int warmth,
                             int fade, int vignette);
    }

    /**
     * Mode values equal list positions because filterNames and filterIcons use the same order, so
     * position 0 is brightness and position 6 is vignette; MODE_SATURATION has no list entry, so
     * no row selects it.
     */
    public static final int MODE_BRIGHTNESS = 0;
    public static final int MODE_CONTRAST   = 1;
    public static final int MODE_HUE        = 2;
    public static final int MODE_TONE       = 3;
    public static final int MODE_WARMTH     = 4;
    public static final int MODE_FADE       = 5;
    public static final int MODE_VIGNETTE   = 6;
    public static final int MODE_SATURATION = 7;

    public RecyclerView recyclerView;
    public AdjustAdapter adapter;
    public String[] filterNames;
    public int[] filterIcons;

    /**
     * Group that every apply method edits in place; restoreState and resetFilters replace it with
     * a new instance, so anything still holding an earlier group no longer sees updates from this
     * fragment.
     */
    public GPUImageFilterGroup filter;
    public AdjustListener listener = null;

    // Current progress of each adjustment
    public int brightness = 50;
    public int contrast   = 50;
    public int hue        = 50;
    public int tone       = 50;
    public int warmth     = 50;
    public int fade       = 0;
    public int vignette   = 0;

    public SeekBar seekBar;
    public TextView progressText;
    public View resetButton;
    /**
     * Highlighted list row and the adjustment the seek bar edits; applyProgress, resetFilters and
     * the adapter's bind all read it.
     */
    public int selectedIndex = MODE_BRIGHTNESS;

    // set while the seek bar is being dragged; blocks reset meanwhile
    public final AtomicBoolean busy = new AtomicBoolean(false);

    /**
     * Restores state synchronously, so the group and progress fields are ready before
     * onViewCreated runs.
     */
    public static AdjustFragment newInstance(EditState state, AtomicBoolean playerPrepared) {
        AdjustFragment fragment = new AdjustFragment();
        fragment.restoreState(state);
        return fragment;
    }

    /**
     * Returns this so it can be chained after newInstance; while the listener is null, every
     * callback is skipped.
     */
    public AdjustFragment withListener(AdjustListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tab_adjust, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewCreated = true;

        // Order matters: the adapter's item count reads filterIcons, so the arrays must exist
        // before the recycler gets its adapter, and initSeekBar finds resetButton before
        // updateResetButton reads it.
        initFilterData();
        initRecycler(view);
        initSeekBar(view);
    }

    /* ------------------------------------------
       INIT LISTS
    -------------------------------------------*/
    public final void initFilterData() {
        // Names must stay parallel to filterIcons, since the adapter indexes both arrays with the
        // same position.
        filterNames = new String[]{
                getString(R.string.brightness),
                getString(R.string.contrast),
                getString(R.string.hue),
                getString(R.string.tone),
                getString(R.string.warmth),
                getString(R.string.fade),
                getString(R.string.vignette)
        };

        filterIcons = new int[]{
                R.drawable.ic_filter_brightness,
                R.drawable.ic_filter_contrast,
                R.drawable.ic_filter_color,
                R.drawable.ic_filter_tones,
                R.drawable.ic_filter_warm,
                R.drawable.ic_filter_fade,
                R.drawable.ic_filter_vignette
        };
    }

    public final void initRecycler(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        adapter = new AdjustAdapter();

        // Horizontal, non-reversed row of tools.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    /* ------------------------------------------
       INIT SEEK BAR & RESET
    -------------------------------------------*/
    @SuppressLint("SetTextI18n")
    public final void initSeekBar(View rootView) {

        seekBar = rootView.findViewById(R.id.seek_bar);
        progressText = rootView.findViewById(R.id.tv_progress);

        // Start on the brightness tool
        selectedIndex = MODE_BRIGHTNESS;
        // Each view creation returns to the brightness tool and shows the restored brightness
        // value, not the field default.
        progressText.setText(String.valueOf(brightness));
        seekBar.setProgress(brightness);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Marks a drag in progress so resetFilters refuses to run until
                // onStopTrackingTouch clears the flag.
                busy.set(true);
                if (listener != null) {
                    listener.onTrackingStarted();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onTrackingStopped();
                }
                // The filter changes only here, once per drag, using the bar's final value; busy
                // is cleared afterwards, so a reset cannot slip in between the stored value and
                // the filter update.
                applyProgress(seekBar.getProgress());
                busy.set(false);
                FeatureGate.isBlocked();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for programmatic setProgress calls alike and only
                // refreshes the number, so no filter work happens mid-drag.
                if (progressText != null) {
                    progressText.setText(String.valueOf(progress));
                }
            }
        });

        resetButton = rootView.findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(v -> resetFilters());
        // Sets the button's starting opacity from the restored values.
        updateResetButton();
    }

    /* ------------------------------------------
       APPLY PROGRESS
    -------------------------------------------*/
    @SuppressLint("SetTextI18n")
    public final void applyProgress(int progress) {

        // Stores progress in the selected tool's field and pushes it into the group. Warmth keeps
        // the raw value but is mapped from half of it: progress 80 stores warmth 80 and calls
        // applyWarmth with 40. An index with no case, such as MODE_SATURATION, changes nothing but
        // still notifies the listener.
        switch (selectedIndex) {

            case MODE_BRIGHTNESS:
                brightness = progress;
                applyBrightness(progress, filter);
                break;

            case MODE_CONTRAST:
                contrast = progress;
                applyContrast(progress, filter);
                break;

            case MODE_HUE:
                hue = progress;
                applyHue(progress, filter);
                break;

            case MODE_TONE:
                tone = progress;
                applyTone(progress, filter);
                break;

            case MODE_WARMTH:
                warmth = progress;
                applyWarmth(progress/2, filter);
                break;

            case MODE_FADE:
                fade = progress;
                applyFade(progress, filter);
                break;

            case MODE_VIGNETTE:
                vignette = progress;
                applyVignette(progress, filter);
                break;
        }

        // The listener gets the same group object the apply method just edited, plus all stored
        // values, not only the one that changed.
        if (listener != null) {
            listener.onFilterChanged(
                    filter,
                    brightness,
                    contrast,
                    hue,
                    tone,
                    warmth,
                    fade,
                    vignette
            );
        }

        // Needs resetButton, so this path only works once initSeekBar has run.
        updateResetButton();
    }

    /* ------------------------------------------
       RESET BUTTON CONTROL
    -------------------------------------------*/
    @SuppressLint("SetTextI18n")
    public final void resetFilters() {

        // Three early exits: a blocked feature gate, a drag in progress, or values already
        // neutral; in each case the group, the fields and the listener are left untouched.
        if (FeatureGate.isBlocked()){
            return;
        }

        if (busy.get()){
            return;
        }

        // This neutral test must match the one in updateResetButton, or the button could look
        // active while clicks do nothing.
        if (brightness == 50 &&
                contrast == 50 &&
                hue == 50 &&
                tone == 50 &&
                warmth == 100 &&
                fade == 0 &&
                vignette == 0) {
            return;
        }

        // The fresh group holds only a brightness filter at 0. Each apply method adds its filter
        // when none is found, so the other filters are recreated the next time their tool is
        // applied.
        LinkedList<GPUImageFilter> filters = new LinkedList<>();
        filters.add(new GPUImageBrightnessFilter(0f));
        filter = new GPUImageFilterGroup(filters);

        brightness = 50;
        contrast   = 50;
        hue        = 50;
        tone       = 50;
        warmth     = 100;
        fade       = 0;
        vignette   = 0;

        // Bar position for the selected tool after reset: 50 for brightness, contrast, hue and
        // tone, 100 for warmth, and 0 for the rest, which covers fade and vignette.
        int progressValue;
        switch (selectedIndex) {
            case MODE_BRIGHTNESS:
            case MODE_CONTRAST:
            case MODE_HUE:
            case MODE_TONE:
                progressValue = 50;
                break;
            case MODE_WARMTH:
                progressValue = 100;
                break;
            default:
                progressValue = 0;
                break;
        }

        progressText.setText(String.valueOf(progressValue));
        // setProgress can also fire onProgressChanged, which writes the same number to the label.
        seekBar.setProgress(progressValue);

        if (listener != null) {
            listener.onFilterChanged(
                    filter,
                    brightness,
                    contrast,
                    hue,
                    tone,
                    warmth,
                    fade,
                    vignette
            );
        }

        updateResetButton();
    }

    /**
     * Dims the button to 0.3 opacity when brightness, contrast, hue and tone are 50, warmth is
     * 100, and fade and vignette are 0, and shows it fully otherwise.
     */
    public final void updateResetButton() {
        boolean isAtDefault = (brightness == 50 &&
                contrast == 50 &&
                hue == 50 &&
                tone == 50 &&
                warmth == 100 &&
                fade == 0 &&
                vignette == 0);
        resetButton.setAlpha(isAtDefault ? 0.3f : 1f);
    }

    /* ------------------------------------------
       APPLY INDIVIDUAL FILTERS
    -------------------------------------------*/
    public final void applyBrightness(int progress, GPUImageFilterGroup filterGroup) {
        // Find-or-add pattern shared by the apply methods: every brightness filter already in the
        // group is updated, and a new one is added only when none exists, so repeated calls do not
        // grow the group. FilterMath does the mapping from progress to filter value.
        float v = FilterMath.toBrightness(progress);

        boolean existing = false;
        for (GPUImageFilter f : filterGroup.getFilters()) {
            if (f instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) f).setBrightness(v);
                existing = true;
            }
        }

        if (!existing) {
            filterGroup.addFilter(new GPUImageBrightnessFilter(v));
        }
    }

    public final void applyContrast(int progress, GPUImageFilterGroup filterGroup) {

        // Same pattern as brightness, using a contrast filter.
        float v = FilterMath.toContrast(progress);

        boolean found = false;
        for (GPUImageFilter f : filterGroup.getFilters()) {
            if (f instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) f).setContrast(v);
                found = true;
            }
        }
        if (!found) filterGroup.addFilter(new GPUImageContrastFilter(v));
    }

    public final void applyTone(int progress, GPUImageFilterGroup filterGroup) {

        // Tone drives the intensity of a sepia filter.
        float v = FilterMath.toTone(progress);

        boolean found = false;
        for (GPUImageFilter f : filterGroup.getFilters()) {
            if (f instanceof GPUImageSepiaToneFilter) {
                ((GPUImageSepiaToneFilter) f).setIntensity(v);
                found = true;
            }
        }
        if (!found) filterGroup.addFilter(new GPUImageSepiaToneFilter(v));
    }

    public final void applyFade(int progress, GPUImageFilterGroup filterGroup) {
        // Fade sets only the shadows of a highlight/shadow filter; a newly added one starts with
        // highlights 1.0, which later calls leave unchanged.
        float v = FilterMath.toFade(progress);

        boolean found = false;
        for (GPUImageFilter f : filterGroup.getFilters()) {
            if (f instanceof GPUImageHighlightShadowFilter) {
                ((GPUImageHighlightShadowFilter) f).setShadows(v);
                found = true;
            }
        }
        if (!found) filterGroup.addFilter(new GPUImageHighlightShadowFilter(v, 1.0f));
    }

    // not used by any of the tools above
    public final void applySaturation(int progress, GPUImageFilterGroup filterGroup) {

        float v = FilterMath.toSaturation(progress);

        boolean found = false;
        for (GPUImageFilter f : filterGroup.getFilters()) {
            if (f instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) f).setSaturation(v);
                found = true;
            }
        }
        if (!found) filterGroup.addFilter(new GPUImageSaturationFilter(v));
    }

    public final void applyWarmth(int progress, GPUImageFilterGroup filterGroup) {
        // Warmth scales only the red channel of an RGB filter; green and blue start at 1.0, and no
        // call here changes them.
        float v = FilterMath.toWarmth(progress);

        boolean found = false;
        for (GPUImageFilter f : filterGroup.getFilters()) {
            if (f instanceof GPUImageRGBFilter) {
                ((GPUImageRGBFilter) f).setRed(v);
                found = true;
            }
        }
        if (!found) {
            filterGroup.addFilter(new GPUImageRGBFilter(v, 1.0f, 1.0f));
        }
    }

    public final void applyHue(int progress, GPUImageFilterGroup filterGroup) {

        // Same pattern as brightness, setting the hue filter's hue.
        float v = FilterMath.toHue(progress);

        boolean found = false;
        for (GPUImageFilter f : filterGroup.getFilters()) {
            if (f instanceof GPUImageHueFilter) {
                ((GPUImageHueFilter) f).setHue(v);
                found = true;
            }
        }
        if (!found) filterGroup.addFilter(new GPUImageHueFilter(v));
    }

    public final void applyVignette(int progress, GPUImageFilterGroup filterGroup) {
        // A new vignette filter keeps its library defaults except the start value; later calls
        // update only the start.
        float v = FilterMath.toVignette(progress);

        boolean found = false;
        for (GPUImageFilter f : filterGroup.getFilters()) {
            if (f instanceof GPUImageVignetteFilter) {
                ((GPUImageVignetteFilter) f).setVignetteStart(v);
                found = true;
            }
        }
        if (!found) {
            GPUImageVignetteFilter vf = new GPUImageVignetteFilter();
            vf.setVignetteStart(v);
            filterGroup.addFilter(vf);
        }
    }

    /* ------------------------------------------
       RESTORE STATE
    -------------------------------------------*/
    public final void restoreState(EditState state) {
        // The list is copied into a new ArrayList, but it holds the same filter objects, so setter
        // calls made through this group also change the filters held by the state's group.
        ArrayList<GPUImageFilter> filters = new ArrayList<>(state.getGpuAdjust().getFilters());
        filter = new GPUImageFilterGroup(filters);

        // Progress fields come from the state, so the bar, the label and the reset button reflect
        // the saved edit when the view is built.
        this.brightness = state.getBrightness();
        this.contrast   = state.getContrast();
        this.hue        = state.getHue();
        this.tone       = state.getTone();
        this.warmth     = state.getWarmth();
        this.fade       = state.getFade();
        this.vignette   = state.getVignette();
    }

    /* ------------------------------------------
       RECYCLER ADAPTER
    -------------------------------------------*/
    public class AdjustAdapter extends RecyclerView.Adapter<AdjustAdapter.AdjustViewHolder> {

        /**
         * Colors for unselected and selected rows, read once when the adapter is built.
         */
        @ColorInt public int normalColor;
        @ColorInt public int selectedColor;

        public AdjustAdapter() {
            initColors();
        }

        public void initColors() {
            normalColor = ContextCompat.getColor(activity, dw.nativemedia.R.color.white);

            selectedColor = ContextCompat.getColor(activity, R.color.colorAccent);
        }

        @Override
        public int getItemCount() {
            // The row count follows the icon array, so initFilterData must have run before the
            // recycler asks for items.
            return filterIcons.length;
        }

        @NonNull
        @Override
        public AdjustViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            return new AdjustViewHolder(inflater.inflate(R.layout.adjust_item, parent, false));
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull AdjustViewHolder holder, int position) {
            // The selected row gets an accent-tinted icon and accent text. Other rows clear the
            // tint with null and use the normal color, which is needed because recycled holders
            // may still carry the accent from an earlier row.
            holder.iconView.setImageResource(filterIcons[position]);

            holder.iconView.setImageTintList(position == selectedIndex
                    ? ColorStateList.valueOf(selectedColor)
                    : null);

            holder.nameView.setText(filterNames[position]);
            holder.nameView.setTextColor(
                    position == selectedIndex ? selectedColor : normalColor
            );
        }

        public class AdjustViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ImageView iconView;
            public TextView nameView;

            public AdjustViewHolder(@NonNull View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.img_adjust);
                nameView = itemView.findViewById(R.id.tv_name);

                itemView.setOnClickListener(this);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // A negative position means the holder is not bound; a click on the already
                // selected row changes nothing.
                int pos = getAdapterPosition();
                if (pos < 0 || pos == selectedIndex) return;

                int oldSelected = selectedIndex;
                selectedIndex = pos;

                // Rebinding both the new and the old row moves the highlight, and onBindViewHolder
                // reads selectedIndex, so the index is updated before these calls.
                notifyItemChanged(selectedIndex);
                notifyItemChanged(oldSelected);

                // Loads the chosen tool's stored value into the bar and label. Setting the label
                // directly covers the case where the bar already holds that value and fires no
                // change. Nothing is applied to the filter until the next drag ends.
                switch (pos) {

                    case MODE_BRIGHTNESS:
                        seekBar.setProgress(brightness);
                        ProgressTextHelper.appendAndSetText(new StringBuilder(), brightness, "", progressText);
                        break;

                    case MODE_CONTRAST:
                        seekBar.setProgress(contrast);
                        ProgressTextHelper.appendAndSetText(new StringBuilder(), contrast, "", progressText);
                        break;

                    case MODE_HUE:
                        seekBar.setProgress(hue);
                        ProgressTextHelper.appendAndSetText(new StringBuilder(), hue, "", progressText);
                        break;

                    case MODE_TONE:
                        seekBar.setProgress(tone);
                        ProgressTextHelper.appendAndSetText(new StringBuilder(), tone, "", progressText);
                        break;

                    case MODE_WARMTH:
                        seekBar.setProgress(warmth);
                        ProgressTextHelper.appendAndSetText(new StringBuilder(), warmth, "", progressText);
                        break;

                    case MODE_FADE:
                        seekBar.setProgress(fade);
                        ProgressTextHelper.appendAndSetText(new StringBuilder(), fade, "", progressText);
                        break;

                    case MODE_VIGNETTE:
                        seekBar.setProgress(vignette);
                        ProgressTextHelper.appendAndSetText(new StringBuilder(), vignette, "", progressText);
                        break;
                }
            }
        }
    }

    /**
     * True from a drag's start until its value has been applied.
     */
    public boolean isBusy() {
        return busy.get();
    }

    /**
     * Needs the view to exist, since seekBar is only set in initSeekBar.
     */
    public void enableSeekBar() {
        seekBar.setEnabled(true);
    }
}

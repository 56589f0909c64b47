/*
 * Hosts a two-page editor where a photo is either given a filter or adjusted with sliders. The
 * pages call back into the pager adapter, which records the new settings and starts an off-thread
 * render from the source bitmap. The finished bitmap replaces the shown one and re-enables the
 * adjust page's seek bars. The atomic flag is shared with the adjust page, so only one render runs
 * at a time and back and accept are blocked until it ends. Accept passes the current bitmap and
 * every setting to the listener.
 */
package app.editor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dallavan.vmaker21.editphoto.view.NonSwipeableViewPager;
import com.bstech.slideshow.videomaker.R;
import com.google.android.material.tabs.TabLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.BaseFragment;
import app.edit.model.EditState;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import app.imageedit.BitmapUtils;
import app.imageedit.FilterApplyTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FilterAdjustFragment extends BaseFragment {
    /**
     * Set only by loadItem, and passed to the adjust page when that page is created.
     */
    public EditState editItem;
    /**
     * Index of the chosen filter in the filter list; it is passed to the filter page so that page
     * can show the current choice.
     */
    public int filterPosition = 0;
    /**
     * Unchanged input that every render starts from, so filters never stack on an earlier result.
     */
    public Bitmap sourceBitmap;
    /**
     * Bitmap this fragment owns and shows; it is recycled whenever a newer render replaces it.
     */
    public Bitmap currentBitmap;
    /**
     * The slider values default to 50 and fade and vignette to 0; these defaults stay when
     * loadItem gets a null item or is never called.
     */
    public int brightness = 50;
    public int contrast = 50;
    public int hue = 50;
    public int tone = 50;
    public int warmth = 50;
    public int fade = 0;
    public int vignette = 0;
    public GPUImageFilter filterResource;
    public GPUImageFilterGroup adjustFilter;
    /**
     * Becomes true once either page reports a change; submitEdits passes it to the listener as
     * filterApplied.
     */
    public boolean adjusted = false;
    /**
     * This flag is shared with the AdjustFragment page. It keeps at most one FilterApplyTask
     * running and tells the pages when a render is in progress.
     */
    public AtomicBoolean processing = new AtomicBoolean(false);
    public View progressLayout;
    public ImageView photoView;
    public View filterContainer;

    public static final int MODE_FILTER = 0;
    public static final int MODE_ADJUST = 1;
    public static final int MODE_BOTH   = 2;

    /**
     * Page opened first; MODE_FILTER and MODE_ADJUST match page indexes 0 and 1 in
     * FilterPagerAdapter.getItem.
     */
    public int initialTab = MODE_FILTER;
    public ApplyListener listener = null;
    /**
     * The lock view is shown while a seek bar is being dragged and hidden again when tracking
     * stops or in onResume and onPause.
     */
    public View lockView;

    public interface ApplyListener {
        void onApply(
                boolean filterApplied,
                Bitmap eff,
                GPUImageFilter filter,
                int filterPos,
                GPUImageFilterGroup adjustFilter,
                int brightness,
                int contrast,
                int hue,
                int tone,
                int warmth,
                int fade,
                int vignette
        );
    }

    @Override
    public void onResume() {
        super.onResume();

        setLockVisible(false);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        return inflater.inflate(
                R.layout.fragment_filter_adjust,
                container,
                false
        );
    }

    @Override
    public void onViewCreated(
            @NonNull View view,
            @Nullable Bundle savedInstanceState
    ) {
        viewCreated = true;
        bindViews(view);
    }

    @Override public void onPause() {
        setLockVisible(false);
        super.onPause();
    }

    /**
     * Back is ignored while a render runs, or while an added AdjustFragment page
     * reports itself busy.
     */
    public void handleBackPressed() {
        if (processing.get()) {
            return;
        }
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (!(fragment instanceof AdjustFragment)) {
                continue;
            }
            if (!fragment.isAdded()) {
                continue;
            }
            if (((AdjustFragment) fragment).isBusy()) {
                return;
            }
        }
        super.handleBackPressed();
    }

    /**
     * Does nothing while a render is in progress, so the listener never gets a bitmap that is
     * about to be replaced.
     */
    public void submitEdits() {
        if (processing.get()) {
            return;
        }
        if (!adjusted) {
            BitmapUtils.recycle(currentBitmap);
        }
        if (listener != null) {
            listener.onApply(
                    adjusted,
                    currentBitmap,
                    filterResource,
                    filterPosition,
                    adjustFilter,
                    brightness,
                    contrast,
                    hue,
                    tone,
                    warmth,
                    fade,
                    vignette
            );
        }
    }

    /**
     * Loads the item before any view exists, so bindViews can show currentBitmap and the pages can
     * be built from the loaded settings.
     */
    public static FilterAdjustFragment newInstance(
            int mode,
            EditState item,
            Bitmap src,
            Bitmap effectBitmap
    ) {
        FilterAdjustFragment fragment = new FilterAdjustFragment();
        fragment.initialTab = mode;
        fragment.loadItem(item, src, effectBitmap);
        return fragment;
    }
    public FilterAdjustFragment setListener(ApplyListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * A null item returns before anything is assigned, leaving the default settings and any
     * earlier bitmaps in place.
     */
    public final void loadItem(EditState item, Bitmap src, Bitmap effectBitmap) {
        if (item == null) {
            return;
        }
        editItem = item;
        sourceBitmap = src;
        if (effectBitmap != null) {
            // Takes a mutable ARGB_8888 copy, so recycling currentBitmap later never touches the
            // caller's bitmap.
            currentBitmap = effectBitmap.copy(
                    Bitmap.Config.ARGB_8888, true
            );
        }

        filterResource = editItem.getGpuFilter();
        filterPosition = editItem.getFilterPosition();

        GPUImageFilterGroup adjust = item.getGpuAdjust();
        if (adjust != null) {
            // Copies the item's filters into a fresh list and wraps that list in a new group, so
            // the group held here is a different object from the item's group.
            ArrayList filters = new ArrayList<>(
                    adjust.getFilters()
            );
            adjustFilter = new GPUImageFilterGroup(filters);
        }
        brightness = item.getBrightness();
        contrast = item.getContrast();
        hue = item.getHue();
        tone = item.getTone();
        warmth = item.getWarmth();
        fade = item.getFade();
        vignette = item.getVignette();
    }

    public final void bindViews(View view) {
        lockView = view.findViewById(R.id.view_lock);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout_control);
        NonSwipeableViewPager viewPager = view.findViewById(R.id.view_pager);
        // The pager and its adapter use the child fragment manager, which is also what
        // handleBackPressed and refreshChildFragments search for AdjustFragment pages.
        FilterPagerAdapter adapter = new FilterPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(initialTab);

        view.findViewById(R.id.btn_accept).setOnClickListener(
                this::onAccept
        );

        progressLayout = view.findViewById(R.id.layout_progress);
        photoView      = view.findViewById(R.id.img_photo);
        filterContainer = view.findViewById(R.id.container_filter);

        photoView.setImageBitmap(currentBitmap);
        // Posted so the fit runs after layout, when the container has a real width and height.
        scheduleFit();
    }

    public final void scheduleFit() {
        filterContainer.post(this::fitImageView);
    }

    // Sizes the photo view to fit the container while keeping the source aspect ratio.
    private void fitImageView() {
        if (sourceBitmap == null)
            return;
        
        int containerW = filterContainer.getWidth();
        int containerH = filterContainer.getHeight();
        int imgW = sourceBitmap.getWidth();
        int imgH = sourceBitmap.getHeight();

        // The smaller ratio lets the image fit both ways: a 1080x1200 container and a 4000x3000
        // source give min(0.27, 0.4) = 0.27, so the view becomes 1080x810.
        float scale = Math.min(
                containerW * 1.0f / imgW,
                containerH * 1.0f / imgH
        );
        int fitW = (int) (imgW * scale);
        int fitH = (int) (imgH * scale);

        ViewGroup.LayoutParams lp = photoView.getLayoutParams();
        lp.width = fitW;
        lp.height = fitH;
        photoView.setLayoutParams(lp);
    }

    private void onAccept(View v) {
        submitEdits();
    }

    public void setLockVisible(boolean visible) {
        lockView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The progress view is shown even when a render is already running; it is hidden only when
     * that render's callback runs. compareAndSet lets only one task start, and a call made while
     * one is running is dropped, not queued.
     */
    public final void applyFilter() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        if (processing.compareAndSet(false, true)) {
            FilterApplyTask task
                    = new FilterApplyTask(
                    activity,
                    filterResource,
                    adjustFilter,
                    sourceBitmap,
                    0
            );
            task.execute();
            // Clears the flag first so the next change can start a render. A null result keeps the
            // bitmap already shown.
            task.listener = (eff, err) -> {
                processing.set(false);
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.GONE);
                }
                if (eff == null) {
                    return;
                }
                BitmapUtils.recycle(currentBitmap);
                currentBitmap = eff;
                if (photoView != null) {
                    photoView.setImageBitmap(currentBitmap);
                }
                refreshChildFragments();
            };
        }
    }

    /**
     * Called after a render finishes so the adjust page can take input again. It returns early
     * when this fragment is detached, because getChildFragmentManager would throw in that state.
     */
    public final void refreshChildFragments() {
        if (!isAdded()) {
            return;
        }
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (!(fragment instanceof AdjustFragment)) {
                continue;
            }
            if (fragment.isAdded()) {
                ((AdjustFragment) fragment).enableSeekBar();
            }
        }
    }

    public class FilterPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter
            implements AdjustControlFragment.FilterSelectListener, AdjustFragment.AdjustListener {
        /**
         * Two titles, so getCount returns 2 and getItem only has to handle positions 0 and 1.
         */
        public String[] titles
                = new String[]{
                activity.getString(
                  R.string.filter
                ),
                activity.getString(R.string.adjust)
        };
        public FilterPagerAdapter(@NonNull FragmentManager fm) {
            // With this behavior only the visible page reaches the resumed state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Fragment frag = null;
            AdjustControlFragment
                    adjustControlFragment;
            AdjustFragment
                    filterListFragment;

            // Page 0 is the filter list and page 1 the adjust sliders. Only page 1 gets the shared
            // processing flag, so it can see when a render is running.
            switch (position) {
                case 0:
                    adjustControlFragment
                            = AdjustControlFragment.newInstance(
                                    filterPosition,
                                    sourceBitmap
                    );
                    frag = adjustControlFragment.withListener(this);
                    break;
                case 1:
                    filterListFragment = AdjustFragment.newInstance(
                            editItem,
                            processing
                    );
                    frag = filterListFragment.withListener(this);
                    break;
            }
            return frag;
        }

        @Override public int getCount() {
            return titles.length;
        }

        @Override public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Called by the filter page: stores the choice and renders it together with the current
         * adjust group.
         */
        @Override public void onFilterSelected(GPUImageFilter res, int posFilter) {
            adjusted = true;
            filterResource = res;
            filterPosition = posFilter;
            applyFilter();
        }

        /**
         * Called by the adjust page with a rebuilt filter group and all seven slider values. Every
         * value is stored before the render starts.
         */
        @Override
        public void onFilterChanged(
                GPUImageFilterGroup gpuAdjust,
                int brightness,
                int contrast,
                int hue,
                int tone,
                int warmth,
                int fade,
                int vignette
        ) {
            adjusted = true;
            adjustFilter = gpuAdjust;
            FilterAdjustFragment.this.brightness = brightness;
            FilterAdjustFragment.this.contrast = contrast;
            FilterAdjustFragment.this.hue = hue;
            FilterAdjustFragment.this.tone = tone;
            FilterAdjustFragment.this.warmth = warmth;
            FilterAdjustFragment.this.fade = fade;
            FilterAdjustFragment.this.vignette = vignette;
            applyFilter();
        }

        @Override
        public void onTrackingStarted() {
            setLockVisible(true);
        }

        @Override
        public void onTrackingStopped() {
            setLockVisible(false);
        }
    }
}

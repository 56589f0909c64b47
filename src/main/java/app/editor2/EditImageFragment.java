/*
 * Hosts a single-image editor: it loads the picture off the main thread into three bitmaps, lets
 * the user crop, filter, adjust, and add text and image stickers, then flattens the preview and
 * the stickers into a JPEG and hands the saved path to an EditImageCallback. originalBitmap feeds
 * the crop screen, and the crop result becomes filterSourceBitmap. Filter or adjust output
 * replaces previewBitmap, which is both what the ImageView shows and what gets saved. Tools open
 * as child fragments in four containers (full-size, normal, small, sticker); back presses close
 * them one layer at a time, while a tap on the image area closes them all. isReady stays true
 * until the load completes, and until then the tools, save and image-area taps do nothing.
 */
package app.editor2;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bs.tech.hsticker2.BaseSticker;
import com.bs.tech.hsticker2.ZoomIconEvent;
import com.bs.tech.hsticker2.StickerView;
import com.bs.tech.hsticker2.text.ListTextArt;
import com.dallavan.vmaker21.model.MediaModel;
import com.bstech.slideshow.videomaker.R;

import app.adapter.ControlAdapter;
import app.edit.model.EditState;
import app.editor.CropFragment;
import app.editor.FilterAdjustFragment;
import app.editor.StickerFragment;
import app.editor.TextInputFragment;
import app.editor.TextStickerFragment;
import app.editor.TextStickerToolbarFragment;
import data.ColorCatalog;
import app.imageedit.BackgroundExecutor;
import app.media2.BitmapLoader;
import app.imageedit.BitmapUtils;
import app.imageedit.ControlItem;
import app.imageedit.FeatureGate;
import app.imageedit.FilterApplyTask;
import app.imageedit.StorageUtils;
import app.imageedit.StringUtils;
import app.imageedit.ToastUtils;
import app.imageedit.UriFileUtils;
import app.loading.ExitConfirmDialog;
import app.loading.LoadingDialog;
import data.StickerDataManager;
import com.bs.tech.hsticker2.DeleteIconEvent;
import com.bs.tech.hsticker2.DrawableSticker;
import com.bs.tech.hsticker2.FlipIconEvent;
import com.bs.tech.hsticker2.StickerIcon;
import app.textsticker.TextSticker;
import app.ui.BaseFragment;
import app.media2.ClickGuard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.Arrays;
import java.util.List;

// Editor ảnh với pipeline tối giản: áp bộ lọc/điều chỉnh trực tiếp trên bitmap, style chữ, sticker, exit confirm, save async.
public class EditImageFragment extends BaseFragment implements View.OnClickListener, FilterAdjustFragment.ApplyListener {

    private String logTag = EditImageFragment.class.getSimpleName();
    /**
     * Ids of the five tool entries built in setupControls; they must be compile-time constants
     * because ControlItemClickListener uses them as switch case labels.
     */
    public static final int cropId = R.id.crop_id;
    public static final int filterId = R.id.filter_id;
    public static final int adjustId = R.id.adjust_id;
    public static final int textId = R.id.text_id;
    public static final int stickerId = R.id.sticker_id;
    public static final String argImage = "arg_image";
    public static final String argPosition = "arg_position";

    private MediaModel mediaModel;
    private int position;
    /**
     * Held by handleBackPressed while it inspects and pops child fragments.
     */
    private final Object stateLock = new Object();
    /**
     * True from construction and from the start of loadImage until its decode completes; while
     * true, the done button, image-area taps, the tool list and the panel cleanup after a sticker
     * deletion all return early.
     */
    private boolean isReady = true;
    private EditImageCallback editImageCallback;
    private View loadingView, hiddenLayout, topCompleteLayout, backButton;
    private ImageView previewImage;
    private View editContainer;
    /**
     * originalBitmap is the loaded image given to the crop screen; filterSourceBitmap is the input
     * of every filter or adjust pass and is replaced by each crop; previewBitmap is shown, saved,
     * and replaced by filter results; each is recycled separately.
     */
    private Bitmap originalBitmap, previewBitmap, filterSourceBitmap;
    /**
     * Created in decodeImage; holds the current filter, adjust values and crop parameters, is
     * handed to the crop and filter screens, and decides in onCropped whether an effect must be
     * re-run.
     */
    private EditState editState;
    private StickerView stickerView;
    /**
     * closeIcon and deleteIcon share one drawable and a delete event; closeIcon is shown on text
     * stickers and deleteIcon on image stickers.
     */
    private StickerIcon deleteIcon;
    private StickerIcon closeIcon;
    private StickerIcon resizeIcon;
    private StickerIcon flipIcon;
    private StickerIcon extraIcon;
    /**
     * Holds the subscription of loadImage's decode, so onDestroyView can dispose it.
     */
    private io.reactivex.rxjava3.disposables.Disposable saveTask;

    public EditImageFragment() {
    }


    /**
     * Runs on loadImage's background thread. With a path it loads the bitmap, passing 1920 for
     * both size arguments, and makes two separate mutable ARGB_8888 copies so the preview and the
     * filter source can each be recycled or replaced without touching the original. A null path
     * returns before any bitmap or editState is set. The returned string only reaches the empty
     * onNext.
     */
    private String decodeImage() throws Exception {
        if (mediaModel.getPath() == null) {
            return "null";
        }
        originalBitmap = new BitmapLoader(activity).loadBitmap(mediaModel.getPath(), 1920, 1920);
        if (originalBitmap != null) {
            previewBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            filterSourceBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        editState = EditState.createDefault();
        return "Load Image";
    }

    /**
     * Runs in the background through saveImage: flattens preview and stickers, writes a
     * timestamped JPEG into the edit-image folder and returns its absolute path, or an empty
     * string when UriFileUtils reports failure, which saveImage's StringUtils.isEmpty check turns
     * into the failure toast.
     */
    private String saveBitmapToFile() throws Exception {
        Bitmap croppedBitmap = renderWithStickers();
        String fileName = StorageUtils.createTimestampedFileName("Image", "jpg");
        File file = new File(StorageUtils.getEditImagePath(activity), fileName);
        boolean saved = UriFileUtils.saveBitmap(croppedBitmap, file.getAbsolutePath(), Bitmap.CompressFormat.JPEG);
        if (!saved) {
            return "";
        }
        return file.getAbsolutePath();
    }



    private void updatePreviewPosition() {
        // Posting defers the resize until editContainer has been laid out; before layout its width
        // and height read as zero, which would make the scale and the view size zero too.
        editContainer.post(this::fitPreviewToContainer);
    }

    /**
     * Sizes previewImage to the largest box with the bitmap's aspect ratio that fits
     * editContainer, by taking the smaller of the two axis ratios. For a 1080x1500 container and a
     * 1920x1080 bitmap the ratios are 0.5625 and about 1.389, so scale is 0.5625 and the view
     * becomes 1080x607 after the int cast truncates 607.5. renderWithStickers relies on this width
     * to map stickers back to bitmap pixels.
     */
    private void fitPreviewToContainer() {
        if (previewBitmap == null) return;

        float scale = Math.min(
                editContainer.getWidth() * 1f / previewBitmap.getWidth(),
                editContainer.getHeight() * 1f / previewBitmap.getHeight()
        );

        int newW = (int) (previewBitmap.getWidth() * scale);
        int newH = (int) (previewBitmap.getHeight() * scale);

        ViewGroup.LayoutParams lp = previewImage.getLayoutParams();
        lp.width = newW;
        lp.height = newH;
        previewImage.setLayoutParams(lp);

    }

    /**
     * Listener target for FilterApplyTask: the result becomes the new preview, the old one is
     * recycled, and the view is resized because the task runs after a crop that may change the
     * aspect ratio. A null result leaves the current preview on screen.
     */
    private void applyFilteredBitmap(Bitmap result, int filter) {
        if (result == null) return;
        BitmapUtils.recycle(previewBitmap);
        previewBitmap = result;
        if (previewImage != null) previewImage.setImageBitmap(result);
        updatePreviewPosition();
    }


    /**
     * The arguments are stored under argImage and argPosition, and onViewCreated reads them back.
     */
    public static EditImageFragment newInstance(MediaModel mediaModel, int position) {
        Bundle args = new Bundle();
        args.putParcelable(argImage, mediaModel);
        args.putInt(argPosition, position);
        EditImageFragment fragment = new EditImageFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Recycles all three bitmaps before calling super.onDestroyView().
     */
    @Override
    public void onDestroyView() {
        // Disposing the load first stops a late onComplete from handing a recycled previewBitmap
        // to the ImageView.
        if (saveTask != null) saveTask.dispose();
        BitmapUtils.recycle(originalBitmap);
        BitmapUtils.recycle(filterSourceBitmap);
        BitmapUtils.recycle(previewBitmap);
        super.onDestroyView();
    }

    /**
     * Called by FilterAdjustFragment for both filter and adjust. The full-size panel is popped
     * first, so it closes whether or not anything changed. A changed result replaces only
     * previewBitmap; filterSourceBitmap is left alone, so the next pass and any re-apply after a
     * crop start from the unfiltered source rather than an already filtered image.
     */
    @Override
    public void onApply(boolean isChanged, Bitmap bitmap, jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter res, int posFilter, jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup gpuAdjust, int brightness, int contrast, int hue, int tone, int warmth, int fade, int vignette) {
        popChildFragmentFromContainer(R.id.frame_layout_fullsize);
        if (!isChanged || bitmap == null) {

            return;
        }
        BitmapUtils.recycle(previewBitmap);
        previewBitmap = bitmap;
        if (previewImage != null) previewImage.setImageBitmap(bitmap);
        // Persist adjust/filter state
        editState.setValues(res, gpuAdjust, posFilter, brightness, contrast, hue, tone, warmth, fade, vignette);
    }

    /**
     * Re-runs the stored filter and adjust group on filterSourceBitmap in a FilterApplyTask; the
     * result arrives later through the listener and goes to applyFilteredBitmap. Does nothing when
     * there is no source bitmap.
     */
    private void applyGpuEffect(jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter filter, jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup adjustEffect) {
        if (filterSourceBitmap == null) return;
        FilterApplyTask task = new FilterApplyTask(activity, filter, adjustEffect, filterSourceBitmap, 0);
        task.execute();
        task.listener = (result, filter1) -> EditImageFragment.this.applyFilteredBitmap(result, filter1);
    }


    /**
     * Draws previewBitmap at full resolution into a new bitmap and paints every sticker over it.
     * Each sticker matrix is treated as measured in preview-view pixels, so it is copied and
     * post-scaled by bitmap width over view width: a 1920-wide bitmap shown 1080 wide gives about
     * 1.778, and a sticker at x=540 lands at x=960. The copy leaves the live matrix in stickerView
     * unchanged. One factor serves both axes because fitPreviewToContainer keeps the view at the
     * bitmap's aspect ratio.
     */
    private Bitmap renderWithStickers() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // tính tỉ lệ scale giữa ảnh gốc và view đang hiển thị
        float scale = (float) previewBitmap.getWidth() / previewImage.getWidth();

        Bitmap output = Bitmap.createBitmap(previewBitmap.getWidth(), previewBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(previewBitmap, 0f, 0f, paint);

        if (stickerView != null) {
            java.util.List<BaseSticker> stickers = stickerView.getStickersList();
            if (stickers != null) {
                for (BaseSticker sticker : stickers) {
                    Matrix m = new Matrix();
                    m.set(sticker.getMatrix());
                    m.postScale(scale, scale);
                    sticker.drawTransformed(canvas, m);
                }
            }
        }
        return output;
    }

    @SuppressLint("CheckResult")
    private void loadImage() {
        isReady = true;
        showView(loadingView);

        io.reactivex.rxjava3.core.Observable.fromCallable(this::decodeImage)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.rxjava3.core.Observer<String>() {
                    @Override
                    public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull io.reactivex.rxjava3.disposables.Disposable disposable) {
                        saveTask = disposable;
                    }

                    @Override
                    public void onNext(@io.reactivex.rxjava3.annotations.NonNull String filepath) {
                        // no-op
                    }

                    @Override
                    public void onComplete() {
                        hideView(loadingView);
                        if (previewImage != null) previewImage.setImageBitmap(previewBitmap);
                        updatePreviewPosition();
                        isReady = false;
                        if (saveTask != null && saveTask.isDisposed()) saveTask.dispose();
                    }

                    @Override
                    public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                        if (saveTask != null && saveTask.isDisposed()) saveTask.dispose();
                        ToastUtils.cancel();
                        ToastUtils.showMessage(activity, getString(R.string.error_photo));
                    }
                });
    }

    /**
     * Builds the five tool entries in a horizontal RecyclerView; the ids given here are the
     * constants ControlItemClickListener switches on, so a new entry needs a matching case there.
     */
    private void setupControls(View root) {
        @SuppressWarnings("unchecked") app.imageedit.ControlItem[] controlItems = new app.imageedit.ControlItem[]{new app.imageedit.ControlItem<>(cropId, R.string.control_crop, R.drawable.ic_crop), new app.imageedit.ControlItem<>(filterId, R.string.control_filter, R.drawable.ic_filter), new app.imageedit.ControlItem<>(adjustId, R.string.control_adjust, R.drawable.ic_adjust_background), new app.imageedit.ControlItem<>(textId, R.string.control_text, R.drawable.ic_text), new app.imageedit.ControlItem<>(stickerId, R.string.control_sticker, R.drawable.ic_add_sticker)};
        RecyclerView rvControls = root.findViewById(R.id.rv_control);
        ControlAdapter adapter = new ControlAdapter(activity, controlItems, false);
        rvControls.setAdapter(adapter);
        adapter.clickListener = new ControlItemClickListener();
        rvControls.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
    }

    /**
     * Creates the corner icons once; they are not attached to stickerView here, only when
     * StickerEventListener sees a sticker added or selected and picks the set for its type.
     */
    private void setupStickerView(View root) {
        stickerView = root.findViewById(R.id.sticker_view);
        closeIcon = new StickerIcon(activity, androidx.core.content.ContextCompat.getDrawable(activity, dw.nativemedia.R.drawable.icon_delete2), 0);
        deleteIcon = new StickerIcon(activity, androidx.core.content.ContextCompat.getDrawable(activity, dw.nativemedia.R.drawable.icon_delete2), 0);
        resizeIcon = new StickerIcon(activity, androidx.core.content.ContextCompat.getDrawable(activity, dw.nativemedia.R.drawable.icon_resize2), 3);
        flipIcon = new StickerIcon(activity, androidx.core.content.ContextCompat.getDrawable(activity, dw.nativemedia.R.drawable.icon_flip2), 1);
        closeIcon.setIconEvent(new DeleteIconEvent());
        deleteIcon.setIconEvent(new DeleteIconEvent());
        resizeIcon.setIconEvent(new ZoomIconEvent());
        flipIcon.setIconEvent(new FlipIconEvent());
        closeIcon.setPosition(0);
        deleteIcon.setPosition(1);
        resizeIcon.setPosition(3);
        flipIcon.setPosition(2);
        stickerView.setOnStickerOperationListener(new StickerEventListener());
    }

    /**
     * Caches the views that loadImage and the top bar helpers use, and routes back, done and
     * image-area taps to onClick.
     */
    private void bindViews(View root) {
        loadingView = root.findViewById(R.id.loading_view);
        hiddenLayout = root.findViewById(R.id.layout_hidden);
        topCompleteLayout = root.findViewById(R.id.layout_top_complete);
        backButton = root.findViewById(R.id.btn_back);
        previewImage = root.findViewById(R.id.iv_preview);
        editContainer = root.findViewById(R.id.layout_container);

        root.findViewById(R.id.btn_back).setOnClickListener(this);
        root.findViewById(R.id.btn_done).setOnClickListener(this);
        root.findViewById(R.id.layout_container).setOnClickListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewCreated = true;
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            mediaModel = bundle.getParcelable(argImage);
            position = bundle.getInt(argPosition);
            
        }
        setupControls(view);
        setupStickerView(view);
        bindViews(view);

        loadImage();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_image, container, false);
    }

    /**
     * Returns at once while FeatureGate reports a lock. Shows its own LoadingDialog, then runs
     * saveBitmapToFile through BaseFragment's getLoadingDialog() executor; both callbacks dismiss
     * that dialog only when it is still added. On success the saved path is set on the model
     * returned by mediaModel.copy() and passed to editImageCallback; with no callback the file is
     * written but nobody is told.
     */
    private void saveImage() {
        if (FeatureGate.isLocked()) return;
        final LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getParentFragmentManager(), LoadingDialog.class.getName());
        getLoadingDialog().execute(this::saveBitmapToFile, new BackgroundExecutor.Callback<String>() {
            @Override
            public void onSuccess(String filepath) {
                // The dialog is closed only if isAdded() reports it, and this happens before the result
                // is checked, so it closes on both outcomes.
                if (loadingDialog.isAdded()) loadingDialog.dismissAllowingStateLoss();
                if (StringUtils.isEmpty(filepath)) {
                    ToastUtils.cancel();
                    ToastUtils.showMessageRes(activity, R.string.save_image_failed);
                } else {
                    File f = new File(filepath);
                    MediaModel model = mediaModel.copy();
                    model.setPath(f.getAbsolutePath());
                    if (editImageCallback != null) {
                        editImageCallback.onImageSaved(model);
                    }
                }
            }

            @Override
            public void onError(Exception exception) {
                if (loadingDialog.isAdded()) loadingDialog.dismissAllowingStateLoss();
                ToastUtils.cancel();
                ToastUtils.showMessageRes(activity, R.string.save_image_failed);
            }

        });
    }

    /**
     * Closes every added child fragment by popping the back stack by its class name with flag 1,
     * FragmentManager.POP_BACK_STACK_INCLUSIVE, which removes the named entry along with those
     * above it.
     */
    private void popDialogs() {
        List<Fragment> fms = getChildFragmentManager().getFragments();
        for (Fragment f : fms) {
            if (f != null && f.isAdded()) {
                getChildFragmentManager().popBackStack(f.getClass().getName(), 1);
            }
        }
    }

    private void hideTopBar() {
        setTopBarVisible(false);
    }

    /**
     * Used by addText; it makes back and the done bar invisible through invisibleView and, unlike
     * setTopBarVisible(false), leaves hiddenLayout as it is.
     */
    private void hideTopControls() {
        invisibleView(backButton);
        invisibleView(topCompleteLayout);
    }

    /**
     * hiddenLayout is always set opposite to the back button and done bar, so exactly one of the
     * two shows.
     */
    private void setTopBarVisible(boolean visible) {
        if (visible) {
            showView(topCompleteLayout);
            showView(backButton);
            hideView(hiddenLayout);
        } else {
            hideView(backButton);
            hideView(topCompleteLayout);
            showView(hiddenLayout);
        }
    }

    /**
     * Pops whatever the sticker container holds; every caller uses it to close the sticker picker.
     */
    private void showStickerFragment() {
        popChildFragmentFromContainer(R.id.frame_layout_sticker);
    }

    /**
     * Returns to the plain editor after text styling: restores the top bar, closes the panel in
     * the normal container and deselects stickerView.
     */
    private void showMainControls() {
        
        setTopBarVisible(true);
        popChildFragmentFromContainer(R.id.frame_layout_normal);
        stickerView.setSelected(false);
    }

    /**
     * Lets onCancel keep the top bar hidden while a style panel is still open.
     */
    private boolean isTextFragmentActive() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.frame_layout_normal);
        return fragment instanceof TextStickerFragment;
    }

    /**
     * Returns early if an ExitConfirmDialog is already added, so repeated back presses never stack
     * dialogs. Confirming goes to editImageCallback when set and otherwise pops the activity's
     * back stack; cancelling does nothing.
     */
    private void showExitConfirm() {
        List<Fragment> fms = getChildFragmentManager().getFragments();
        for (Fragment f : fms) {
            if (f instanceof ExitConfirmDialog && f.isAdded()) return;
        }
        ExitConfirmDialog dialog = ExitConfirmDialog.newInstance(getString(R.string.cf_exit_edit_photo), getString(R.string.cancel), getString(R.string.yes));
        dialog.setListener(new ExitConfirmDialog.ExitListener() {
            @Override
            public void onConfirm() {
                if (editImageCallback != null) {
                    editImageCallback.onExitRequested();
                } else {
                    requireActivity().getSupportFragmentManager().popBackStack();
                }
            }
            @Override
            public void onCancel() { }
        });
        dialog.show(getChildFragmentManager(), dialog.getClass().getName());
    }

    /**
     * Closes one layer per press, checked in a fixed order: sticker picker, text style panel or
     * toolbar in the normal container, toolbar in the small container, then a text input, crop or
     * filter/adjust screen in the full-size container. Only when none is present does it ask to
     * exit. Reordering the checks changes which layer closes first when several are open. Ignored
     * entirely while FeatureGate reports a lock.
     */
    @Override
    public void handleBackPressed() {
        if (FeatureGate.isLocked()) return;
        synchronized (stateLock) {
            Fragment fms = getChildFragmentManager().findFragmentById(R.id.frame_layout_sticker);
            if (fms instanceof StickerFragment && fms.isAdded()) {
                showStickerFragment();
                return;
            }

            Fragment fmc = getChildFragmentManager().findFragmentById(R.id.frame_layout_normal);
            if ((fmc instanceof TextStickerFragment || fmc instanceof TextStickerToolbarFragment) && fmc.isAdded()) {
                if (stickerView != null) {
                    stickerView.setShowIcons(false);
                }
                // Style panels are opened with the top bar hidden, so closing one brings it back;
                // a toolbar in this container leaves the bar as it is.
                if (fmc instanceof TextStickerFragment) {
                    setTopBarVisible(true);
                }
                popChildFragmentFromContainer(R.id.frame_layout_normal);
                return;
            }

            Fragment fmSmall = getChildFragmentManager().findFragmentById(R.id.frame_layout_small);
            if (fmSmall instanceof TextStickerToolbarFragment && fmSmall.isAdded()) {
                if (stickerView != null) {
                    stickerView.setShowIcons(false);
                }
                popChildFragmentFromContainer(R.id.frame_layout_small);
                return;
            }

            Fragment fmf = getChildFragmentManager().findFragmentById(R.id.frame_layout_fullsize);
            if ((fmf instanceof TextInputFragment || fmf instanceof CropFragment || fmf instanceof FilterAdjustFragment) && fmf.isAdded()) {
                Log.d("xxxxxxa","2");

                // The bar is restored for all three screens, since text input opens with it
                // hidden.
                setTopBarVisible(true);
                popChildFragmentFromContainer(R.id.frame_layout_fullsize);
                return;
            }
            showExitConfirm();
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        // Back works even during loading; done and image-area taps are ignored while isReady is
        // true. An image-area tap hides sticker icons and closes every child panel at once, unlike
        // the back button.
        int id = view.getId();
        if (id == R.id.btn_back) {
            handleBackPressed();
        } else if (id == R.id.btn_done) {
            if (isReady) return;
            saveImage();
        } else if (id == R.id.layout_container) {
            if (isReady) return;
            if (stickerView != null) {
                stickerView.setShowIcons(false);
            }
            popDialogs();
            setTopBarVisible(true);
        }
    }

    /**
     * Opens the tool for the tapped entry after ClickGuard filters double taps, and only once
     * loading has finished. Crop gets originalBitmap with editState and mediaModel; filter and
     * adjust open the same FilterAdjustFragment with 0 and 1 as first argument, both reading
     * filterSourceBitmap and previewBitmap and reporting back through onApply.
     */
    private class ControlItemClickListener implements ControlAdapter.ControlClickListener {

        @Override
        public void onItemClick(View v, int position) {
            if (ClickGuard.isDoubleClick()) {
                return;
            }

            if (isReady) return;
            switch (v.getId()) {
                case cropId: {
                    CropFragment cropFragment = CropFragment.newInstance(originalBitmap, editState,mediaModel);
                    cropFragment.setListener(new CropResultListener());
                    replaceChildFragment(cropFragment, R.id.frame_layout_fullsize, 0);
                }
                break;
                case filterId: {
                    FilterAdjustFragment filterFragment = FilterAdjustFragment.newInstance(0, editState, filterSourceBitmap, previewBitmap);
                    filterFragment.setListener(EditImageFragment.this);
                    replaceChildFragment(filterFragment, R.id.frame_layout_fullsize, 0);
                }
                break;
                case adjustId: {
                    FilterAdjustFragment adjustFragment = FilterAdjustFragment.newInstance(1, editState, filterSourceBitmap, previewBitmap);
                    adjustFragment.setListener(EditImageFragment.this);
                    replaceChildFragment(adjustFragment, R.id.frame_layout_fullsize, 0);
                }
                break;
                case textId: {
                    addText();
                }
                break;
                case stickerId: {
                    addSticker();
                }
                break;
            }
        }
    }

    /**
     * Shows the sticker picker in its own container; its results come back through
     * StickerPickListener.
     */
    private void addSticker() {
        StickerFragment stickerFragment = new StickerFragment();
        stickerFragment.listener = new StickerPickListener();
        replaceChildFragment(stickerFragment, R.id.frame_layout_sticker, 5);
    }

    /**
     * Opens text input with empty text and a null sticker, which textEditCallback.onDone reads as
     * a request for a new text sticker.
     */
    private void addText() {
        TextInputFragment textInputFragment = TextInputFragment.newInstance("", null);
        textInputFragment.setListener(textEditCallback);
        hideTopControls();
        replaceChildFragment(textInputFragment, R.id.frame_layout_fullsize, 0);
    }

    /**
     * Receives picker results: a chosen path becomes a DrawableSticker, and both a pick and
     * onClose close the picker.
     */
    private class StickerPickListener implements StickerFragment.StickerListener {

        @Override
        public void onStickerSelected(String path) {
            android.graphics.Bitmap bitmap = BitmapUtils.loadStickerBitmap(activity, path);
            // A bitmap that fails to load returns here, leaving the picker open.
            if (bitmap == null) return;
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            DrawableSticker sticker = new DrawableSticker(drawable, activity);
            // Half the sticker size, by right shift; scaling by 0.5 about this point keeps the
            // sticker centred where it was. A 400x300 sticker is pivoted at (200,150) and shows as
            // 200x150 around that point.
            int shiftX = sticker.getWidth() >> 1;
            int shiftY = sticker.getHeight() >> 1;
            sticker.matrix.postScale(0.5f, 0.5f, shiftX, shiftY);
            stickerView.addSticker(sticker);
            showStickerFragment();
        }



        @Override
        public void onClose() {
            showStickerFragment();
        }
    }

    /**
     * Handles the toolbar in the small container. Font, background and art each close the toolbar,
     * hide the top bar and open TextStickerFragment in the normal container with type 0, 1 or 2;
     * keyboard reopens text input on the sticker's current text; done just hides icons and closes
     * the toolbar.
     */
    private final TextStickerToolbarFragment.ToolListener textStickerCallback = new TextStickerToolbarFragment.ToolListener() {
        @Override
        public void onFont(TextSticker textSticker) {
            popChildFragmentFromContainer(R.id.frame_layout_small);
            hideTopBar();
            TextStickerFragment fragment = TextStickerFragment.newInstanceWithType(stickerView, textSticker, 0)
                    .setListener(new TextStickerEditListener());
            replaceChildFragment(fragment, R.id.frame_layout_normal, 5);
        }

        @Override
        public void onDone(TextSticker textSticker) {
            if (stickerView != null) stickerView.setShowIcons(false);
            popChildFragmentFromContainer(R.id.frame_layout_small);
        }

        @Override
        public void onBackground(TextSticker textSticker) {
            popChildFragmentFromContainer(R.id.frame_layout_small);
            hideTopBar();
            TextStickerFragment fragment = TextStickerFragment.newInstanceWithType(stickerView, textSticker, 1)
                    .setListener(new TextStickerEditListener());
            replaceChildFragment(fragment, R.id.frame_layout_normal, 5);
        }

        @Override
        public void onArt(TextSticker textSticker) {
            popChildFragmentFromContainer(R.id.frame_layout_small);
            hideTopBar();
            TextStickerFragment fragment = TextStickerFragment.newInstanceWithType(stickerView, textSticker, 2)
                    .setListener(new TextStickerEditListener());
            replaceChildFragment(fragment, R.id.frame_layout_normal, 5);
        }

        @Override
        public void onKeyboard(TextSticker textSticker) {
            popChildFragmentFromContainer(R.id.frame_layout_small);
            TextInputFragment fragment = TextInputFragment.newInstance(textSticker.getText(), textSticker)
                    .setListener(textEditCallback);
            hideTopBar();
            replaceChildFragment(fragment, R.id.frame_layout_fullsize, 0);
        }
    };

    /**
     * Result of TextInputFragment. A null sticker means new text: empty input is dropped,
     * otherwise a sticker 100 px narrower than the preview view (980 for a 1080-wide view) is
     * created with the catalog's default colour, centred alignment and a fresh layout. An existing
     * sticker given empty input is removed. Both non-empty cases then go to openTextEditor.
     */
    private final TextInputFragment.InputListener textEditCallback = new TextInputFragment.InputListener() {
        @Override
        public void onDone(String text, TextSticker textSticker) {
            Fragment fm = getChildFragmentManager().findFragmentById(R.id.frame_layout_fullsize);
            Log.d(logTag, "onTextDone ->" + fm);
            popChildFragmentFromContainer(R.id.frame_layout_fullsize);
            boolean isEmpty = StringUtils.isEmpty(text);
            TextSticker sticker;
            if (textSticker == null) {
                if (isEmpty) return;
                sticker = new TextSticker(activity, previewImage.getWidth() - 100, text);
                sticker.setText(text);
                sticker.setFillColor(ColorCatalog.getDefaultColor(), 0);
                sticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
                sticker.updateLayout();
                stickerView.addSticker(sticker);
            } else {
                if (isEmpty) {
                    if (stickerView != null) stickerView.remove(textSticker);
                    return;
                }
                // New text can change the sticker's size and so its centre; the centre is measured
                // before and after and the difference translated back. If it moves from (500,400)
                // to (560,400), dx is -60 and the sticker stays centred where it was.
                PointF center1 = textSticker.getCenterPoint();
                textSticker.setText(text);
                PointF center2 = textSticker.getCenterPoint();
                float dx = center1.x - center2.x;
                float dy = center1.y - center2.y;
                Matrix matrix = textSticker.getMatrix();
                matrix.postTranslate(dx, dy);
                sticker = textSticker;
                stickerView.invalidate();
            }
            openTextEditor(sticker);
            Log.d(logTag, "onTextDone -> done : " + textSticker);
        }

        // Closes the input; the top bar returns unless a style panel is still open, and an
        // existing sticker with text goes back to its panel or toolbar through editTextSticker.
        @Override
        public void onCancel(TextSticker textSticker) {
            popChildFragmentFromContainer(R.id.frame_layout_fullsize);
            if (!isTextFragmentActive()) {
                setTopBarVisible(true);
            }
            if (textSticker != null && !StringUtils.isEmpty(textSticker.getText())) {
                editTextSticker(textSticker);
            }
        }
    };

    /**
     * Hides the top bar 200 ms later through a Handler on the calling thread's looper, then either
     * passes the sticker to an open style panel or opens a new one in the normal container.
     */
    private void openTextEditor(TextSticker textSticker) {
        new android.os.Handler().postDelayed(() -> EditImageFragment.this.setTopBarVisible(false), 200L);
        Fragment current = getChildFragmentManager().findFragmentById(R.id.frame_layout_normal);
        if (current instanceof TextStickerFragment) {
            ((TextStickerFragment) current).updateTextSticker(textSticker);
            return;
        }
        TextStickerFragment fragment = TextStickerFragment.newInstance(stickerView, textSticker)
                .setListener(new TextStickerEditListener());
        replaceChildFragment(fragment, R.id.frame_layout_normal, 5);
    }

    /**
     * Sends a selected text sticker to the editor already on screen: an open style panel takes it
     * directly; otherwise the top bar is shown and the small-container toolbar is reused or
     * created, so a second panel or toolbar is not stacked in the same container.
     */
    private void editTextSticker(TextSticker textSticker) {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.frame_layout_normal);
        if (fragment instanceof TextStickerFragment) {
            ((TextStickerFragment) fragment).updateTextSticker(textSticker);
            return;
        }
        setTopBarVisible(true);
        Fragment small = getChildFragmentManager().findFragmentById(R.id.frame_layout_small);
        if (small instanceof TextStickerToolbarFragment) {
            ((TextStickerToolbarFragment) small).setSticker(textSticker);
            return;
        }
        TextStickerToolbarFragment toolbarFragment = TextStickerToolbarFragment.newInstance(textSticker)
                .setListener(textStickerCallback);
        replaceChildFragment(toolbarFragment, R.id.frame_layout_small, 5);
    }

    /**
     * Returns this so the call can be chained after newInstance; the callback lives only in this
     * field, not in the arguments bundle, so a fragment rebuilt by the system has none.
     */
    public EditImageFragment withListener(EditImageCallback listener) {
        this.editImageCallback = listener;
       return  this;
    }

    // Callbacks to the host
    public interface EditImageCallback {
        void onExitRequested();
        void onImageSaved(MediaModel model);
    }

    /**
     * Keeps sticker icons and panels in step with stickerView: image stickers get delete, resize
     * and flip, text stickers get close and resize. The other callbacks are empty.
     */
    private class StickerEventListener implements StickerView.OnStickerOperationListener {
        @Override
        public void onStickerAdded(@NonNull BaseSticker sticker) {
            if (sticker instanceof DrawableSticker) {
                stickerView.setShowIcons(true);
                stickerView.setIcons(Arrays.asList(deleteIcon, resizeIcon, flipIcon));
            } else if (sticker instanceof TextSticker) {
                stickerView.setShowIcons(true);
                stickerView.setIcons(Arrays.asList(closeIcon, resizeIcon));
            }
        }

        @Override
        public void onStickerDeleted(@NonNull BaseSticker sticker, int position) {
            if (stickerView != null) {
                stickerView.setShowIcons(false);
            }
            // Icons are hidden even during loading; closing panels and restoring the top bar waits
            // until loading is done.
            if (isReady) return;
            popDialogs();
            setTopBarVisible(true);
        }

        @Override
        public void onStickerDragFinished(@NonNull BaseSticker sticker) {
            // no-op
        }

        @Override
        public void onStickerAction(@NonNull BaseSticker sticker, int handlingAction) {
            // no-op
        }

        @Override
        public void onTouchFinished() {
            // no-op
        }

        @Override
        public void onStickerZoomFinished(@NonNull BaseSticker sticker) {
            // no-op
        }

        @Override
        public void onStickerFlipped(@NonNull BaseSticker sticker) {
            // no-op
        }

        @Override
        public void onStickerDoubleTapped(@NonNull BaseSticker sticker) {
            // no-op
        }

        /**
         * showStickerFragment runs first, so choosing any sticker also closes an open picker.
         */
        @Override
        public void onStickerSelected(@NonNull BaseSticker sticker, boolean byTouch) {
            showStickerFragment();
            // Selecting an image sticker calls popBackStack() once for each text style panel or toolbar that
            // is in place. Selecting a text sticker opens its editor instead.
            if (sticker instanceof DrawableSticker) {
                stickerView.setShowIcons(true);
                stickerView.setIcons(Arrays.asList(deleteIcon, resizeIcon, flipIcon));
                Fragment fm = getChildFragmentManager().findFragmentById(R.id.frame_layout_normal);
                if (fm instanceof TextStickerFragment) getChildFragmentManager().popBackStack();
                Fragment fm2 = getChildFragmentManager().findFragmentById(R.id.frame_layout_small);
                if (fm2 instanceof TextStickerToolbarFragment) getChildFragmentManager().popBackStack();
            } else if (sticker instanceof TextSticker) {
                stickerView.setShowIcons(true);
                stickerView.setIcons(Arrays.asList(closeIcon, resizeIcon));
                editTextSticker((TextSticker) sticker);
            }
        }
    }

    /**
     * Listener given to each TextStickerFragment. Apply returns to the main controls and hides
     * icons; keyboard reopens input on the sticker's text in the full-size container.
     */
    private class TextStickerEditListener extends app.editor.TextStickerFragment.TextEditListener {

        @Override
        public void onApply(TextSticker textSticker) {
            showMainControls();
             if (stickerView != null) stickerView.setShowIcons(false);
        }

        @Override
        public void onKeyboard(TextSticker textSticker) {
            hideTopBar();
            TextInputFragment textInputFragment = TextInputFragment.newInstance(textSticker.getText(), textSticker)
                    .setListener(textEditCallback);
            replaceChildFragment(textInputFragment, R.id.frame_layout_fullsize, 0);
        }

        /**
         * Runs the base handling, then for type 16 applies the chosen art. isLabel comes from the
         * art the sticker had before the change, so moving away from a label style still triggers
         * the re-fit. A null art resets the sticker and uses the first colour in
         * StickerDataManager's list. Label styles are limited to half the view width: in a
         * 1080-wide view an 800-wide sticker gets s = 540/800 = 0.675 and is centred, a narrower
         * one is only centred. Every type ends with a redraw.
         */
        @Override
        public void dispatchUpdate(int type, TextSticker sticker, TextStickerFragment.TextEditListener.DataSource data) {
            super.dispatchUpdate(type, sticker, data);
            boolean isLabel = false;
            // 16: text art changed
            if (type == 16) {
                ListTextArt textArt = data.getTextArt();
                if (sticker.getTextArt() != null && sticker.getTextArt().is_label) isLabel = true;

                if (textArt == null) {
                    sticker.reset2();
                    sticker.setFillColor(StickerDataManager.getInstance().getColors().get(0), 0);
                } else {
                    sticker.applyTextArt(textArt);
                }
                sticker.updateLayout();

                if ((textArt != null && textArt.is_label) || isLabel) {
                    int width = stickerView.getWidth();

                    if (sticker.getWidth() > width * 0.5f) {
                        float s = width * 0.5f / sticker.getWidth();
                        stickerView.centerAndScaleSticker(sticker, s);
                    } else {
                        stickerView.centerSticker(sticker);
                    }
                }
                refreshTextSticker(sticker);
            }
            stickerView.invalidate();
        }
    }

    /**
     * Calls updateTextSticker on every added TextStickerFragment so each shows the changed
     * sticker.
     */
    private void refreshTextSticker(TextSticker sticker) {
        List<Fragment> list = getChildFragmentManager().getFragments();
        for (Fragment f : list) {
            if (f instanceof TextStickerFragment && f.isAdded()) {
                ((TextStickerFragment) f).updateTextSticker(sticker);
            }
        }
    }

    /**
     * Receives the crop screen's result and rebuilds the working bitmaps from it.
     */
    private class CropResultListener implements CropFragment.CropListener {

        /**
         * The crop result becomes the new filterSourceBitmap. With no stored filter or adjust the
         * preview is a separate copy, so recycling one never frees the other; otherwise the stored
         * effect is re-run on the cropped source and the preview changes only when that task
         * reports back. The crop parameters then go into editState, which the next CropFragment
         * receives.
         */
        @Override
        public void onCropped(Bitmap bitmap, int position, RectF rectF, float rotation, boolean flipHorizontal) {
            popChildFragmentFromContainer(R.id.frame_layout_fullsize);
            if (bitmap == null) return;
            // The view is cleared before any recycling, so it never draws a recycled bitmap; when
            // an effect is re-run it stays empty until applyFilteredBitmap sets the result.
            if (previewImage != null) previewImage.setImageBitmap(null);

            long time = System.currentTimeMillis();
            Log.d("zzCrop", "onCropImageSuccess: " + time);


            BitmapUtils.recycle(filterSourceBitmap);
            filterSourceBitmap = bitmap;

            if (editState.getGpuFilter() == null && editState.getGpuAdjust() == null) {
                BitmapUtils.recycle(previewBitmap);
                previewBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                if (previewImage != null) {
                    previewImage.setImageBitmap(previewBitmap);
                }
                updatePreviewPosition();
            } else {
                applyGpuEffect(editState.getGpuFilter(), editState.getGpuAdjust());
            }
            editState.setCropPosition(position);
            editState.setCropRect(rectF);
            editState.setRotation(rotation);
            editState.setFlipHorizontal(flipHorizontal);

            long time2 = System.currentTimeMillis();
            Log.d("zzCrop", "onCropImageSuccess: dis = " + (time2 - time));

        }

        /**
         * Cancelling only closes the crop screen; bitmaps and editState stay as they were.
         */
        @Override
        public void onCancel() {
            popChildFragmentFromContainer(R.id.frame_layout_fullsize);
        }
    }
}

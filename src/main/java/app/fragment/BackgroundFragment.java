/*
 * Drives the background picker of the preview screen: a row of background sets on top and a row of
 * the chosen set's backgrounds below. Picking a set refills the shared child list from the
 * built-in defaults or from files already unpacked on disk, or else shows a download panel.
 * Picking a background hands it to PreviewActivity, rendering a gradient bitmap first when needed.
 * Sets not on disk are fetched as zip archives through FileDownloader, sometimes behind a rewarded
 * ad, tracked in downloadingSets by URL, then renamed, unzipped and shown. A user photo goes from
 * the gallery through a bitmap load and the crop screen to onCropped, which places it in slot 1 of
 * the defaults.
 */
package app.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.activity.PreviewActivity;
import com.dallavan.vmaker21.model.BackgroundModel;
import com.dallavan.vmaker21.model.BackgroundSetModel;
import com.dallavan.vmaker21.model.GalleryModel;
import com.dallavan.vmaker21.model.MediaModel;
import com.bstech.slideshow.videomaker.R;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import app.ads2.AdManager;
import app.ads2.BaseAd;
import app.analytics.Analytics;
import app.dialog.RewardAdsDialog;
import app.gradient.GradientColors;
import app.ui.base.BaseFragment;
import adapters.BackgroundChildAdapter;
import adapters.BackgroundParentAdapter;

import app.media2.AppConstants;
import app.media2.BackgroundHelper;
import app.media2.BitmapLoader;
import app.media2.ClickGuard;
import app.media2.DialogUtils;
import app.media2.FileDownloader;
import app.media2.FileUtils;
import app.media2.GlobalToast;
import app.media2.MediaShareUtil;
import app.media2.StorageUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Listens to both adapters, the gallery and crop screens, the downloader, the reward dialog and
 * the ad. loadData needs initViews to have run first, because it uses the recyclers found there.
 */
public class BackgroundFragment extends BaseFragment implements BackgroundParentAdapter.BackgroundParentListener, BackgroundChildAdapter.BackgroundChildListener,
        GalleryFragment.SceneTemplateListener, CropFragment.CropListener,View.OnClickListener, FileDownloader.DownloadListener, RewardAdsDialog.RewardAdsListener, BaseAd.AdListener {

    /**
     * Fixed entries for the Image set: index 0 is the no-background entry and index 1 is the image
     * slot, which applyImageBackground fills with the cropped photo. The list grows from two to
     * three entries on the first photo and stays at three after that.
     */
    public List<BackgroundModel> defaultBackgrounds;
    /**
     * Handed to the child adapter in loadData, and afterwards only cleared and refilled in place
     * before the adapter is notified.
     */
    public List<BackgroundModel> backgrounds;
    public List<BackgroundSetModel> backgroundSets;
    /**
     * Backgrounds per set name, built once in loadData. Lookups use the set name as given, while
     * isFolderDownloaded checks the lowercased name on disk.
     */
    public Map<String, List<BackgroundModel>> backgroundsByFolder;
    /**
     * Sets with a download in flight, keyed by download URL. startDownload adds an entry, and a
     * successful unzip or onDownloadFailed removes it. Download callbacks read it before switching
     * to the UI thread, which is why a concurrent map is used.
     */
    public Map<String, BackgroundSetModel> downloadingSets;
    /**
     * Holds the bitmap-loading subscriptions so onDestroy can dispose of them.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    public BackgroundChildAdapter childAdapter;
    public LinearLayoutManager parentLayoutManager;
    public LinearLayoutManager childLayoutManager;
    public TextView progressText;
    public ProgressBar progressBar;
    public TextView downloadButton;
    public ImageFilterView thumbView;
    public BackgroundModel selectedBackground;
    /**
     * Last gradient bitmap given to PreviewActivity. It is recycled before the next background or
     * photo is applied.
     */
    public Bitmap currentBitmap;
    public BackgroundParentAdapter backgroundSetAdapter;
    public RecyclerView childRecycler;
    public RecyclerView parentRecycler;
    public final int initialPosition = 0;
    /**
     * Child-list index of selectedBackground, used to restore the highlight when its set is shown
     * again.
     */
    public int selectedPosition;
    /**
     * Set by onRewardEarned and read in onAdClosed to decide whether the ad earned the download.
     * It is reset after each ad closes and whenever a new ad is requested.
     */
    public boolean downloadPending = false;
    public final String TAG=BackgroundFragment.class.getSimpleName();
    /**
     * Where the background sets are downloaded from, as setName.zip.
     */
    public static String BACKGROUND_URL = "https://assets.example/data/background/";
    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static BackgroundFragment newInstance() {
        BackgroundFragment fragment = new BackgroundFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_background, container, false);
    }

    @Override
    public void initViews(View view) {
        childRecycler = view.findViewById(R.id.rcv_background_child);
        parentRecycler = view.findViewById(R.id.rcv_background_parent);
        downloadButton =  view.findViewById(R.id.tv_btn_download_bg);
        progressText =  view.findViewById(R.id.tv_progress_download_bg);
        progressBar = view.findViewById(R.id.progress_bar_download_bg);
        thumbView = view.findViewById(R.id.iv_thumb_bg);
    }

    @Override
    public void initListeners(View view) {
        downloadButton.setOnClickListener(this);
    }

    @Override
    public void loadData(View view) {
        // Created here before startDownload can run, since startDownload puts entries into it.
        downloadingSets = new ConcurrentHashMap<>();
        backgroundsByFolder = BackgroundHelper.buildCategoryMap(requireContext());
        defaultBackgrounds = new ArrayList<>();
        // Two defaults: the no-background entry, then the image entry at index 1.
        defaultBackgrounds.add(new BackgroundModel(BackgroundModel.BackgroundType.BG_NONE.value));
        defaultBackgrounds.add(new BackgroundModel(BackgroundModel.BackgroundType.BG_IMAGE.value, true));
        backgrounds= new ArrayList<>();
        backgroundSets = new ArrayList<>();
        // Positions returned by the parent adapter's getSelectedPosition index into this list
        // throughout the class.
        backgroundSets.addAll(BackgroundHelper.getBackgroundSets(requireContext()));
        backgroundSetAdapter = new BackgroundParentAdapter(requireContext(), backgroundSets, this);
        parentLayoutManager = new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false);
        parentRecycler.setLayoutManager(parentLayoutManager);
        parentRecycler.setAdapter(backgroundSetAdapter);
        childAdapter = new BackgroundChildAdapter(requireContext(), backgrounds, this);
        childLayoutManager = new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false);
        childRecycler.setLayoutManager(childLayoutManager);
        childRecycler.setAdapter(childAdapter);
        // Selects the first set with a null view, so no centering scroll happens. This fills the
        // child list before the user touches anything.
        this.onBackgroundParentClicked(backgroundSets.get(initialPosition), initialPosition, null);
    }

    @Override
    public void onTemplateDismissed() {
        ((PreviewActivity) requireActivity()).setLoadingVisible(false);
    }

    @Override
    public void onTemplateItemChosen(GalleryModel item) {
        // A gallery item whose file is gone is refused with a toast, and the loading overlay is
        // not shown.
        if (!new File(item.getPath()).exists()) {
            GlobalToast.showText(requireContext(), requireContext().getResources().getString(R.string.please_replace_photo_first));
            return;
        }
        ((PreviewActivity) requireActivity()).setLoadingVisible(true);
        // Decodes the photo at preview size on an IO thread and delivers it on the main thread.
        Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                return new BitmapLoader(requireContext()
                ).loadBitmap(item.getPath(), AppConstants.previewWidth, AppConstants.previewHeight);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bitmap>() {
            // Keeps the bitmap from onNext until onComplete, since fromCallable emits one value
            // and then completes.
            public Bitmap loadedBitmap;

            @Override
            public void onNext(@NonNull Bitmap bitmap) {
                loadedBitmap = bitmap;
            }

            @Override
            public void onComplete() {
                // Completion opens the crop screen with the last bitmap from onNext(). If onNext() never
                // ran, loadedBitmap is null.
                openPreview(loadedBitmap);
            }

            // When the decode fails, the loading overlay is hidden and the crop screen is not
            // opened.
            @Override
            public void onError(@NonNull Throwable throwable) {
                ((PreviewActivity) requireActivity()).setLoadingVisible(false);
            }

            @Override
            public void onSubscribe(@NonNull Disposable disposable) {
                // Registered so onDestroy disposes of a load that is still running.
                disposables.add(disposable);
            }
        });
        // Logged as soon as the load starts, whatever its outcome.
        Bundle bundle = new Bundle();
        bundle.putString("background_type", "type_custom");
        Analytics.logEvent("vmaker_on_background", bundle);
    }


    /**
     * Called by the downloader. Status goes back to 0 even when the fragment is detached, so
     * updateDownloadUi shows the download button for this set the next time its panel is built.
     */
    @Override
    public void onError(int statusCode, FileDownloader.DownloadTask downloadTask) {
        BackgroundSetModel backgroundSetModel = this.downloadingSets.get(downloadTask.url);
        if (backgroundSetModel == null) {
            return;
        }
        backgroundSetModel.setStatus(0);
        if (!isAdded()) {
            return;
        }
        Activity act = getActivity();
        if (act == null) {
            return;
        }
        // The view work is posted to the main thread.
        act.runOnUiThread(() -> onDownloadFailed(backgroundSetModel, downloadTask, act));

    }


    /**
     * Shows the download panel again only if the failed set is still the selected one. The toast
     * uses MediaShareUtil.isConnected to tell a missing network apart from other failures.
     */
    private void onDownloadFailed(BackgroundSetModel backgroundSetModel, FileDownloader.DownloadTask downloadTask, Activity act ) {
        if (this.backgroundSets.get(this.backgroundSetAdapter.getSelectedPosition()).getName().equalsIgnoreCase(backgroundSetModel.getName())) {
            updateDownloadUi(backgroundSetModel, true);
        }
        downloadingSets.remove(downloadTask.url);
        if (!MediaShareUtil.isConnected(act)) {
            GlobalToast.showResText(requireContext(), R.string.not_connect_network);
        } else {
            GlobalToast.showResText(requireContext(), R.string.download_failed);
        }
    }


    /**
     * Rebuilds the child list for a set. Image shows the defaults, downloaded sets show their
     * folder entries, and any other set leaves the list empty behind the download panel. A null
     * view comes from calls made in code and skips centering.
     */
    @Override
    public void onBackgroundParentClicked(BackgroundSetModel backgroundSetModel, int position, View view) {
        String folderName = backgroundSetModel.getName();
        if (view != null) {
            centerParentItem(position, view);
        }
        // Leaving for another set ends blur editing: the selected background goes back to SELECTED
        // and the blur panel is hidden.
        if (selectedBackground != null && selectedBackground.getEditMode() == BackgroundModel.EditMode.BLUR.value) {
            selectedBackground.setEditMode(BackgroundModel.EditMode.SELECTED.value);
            if (getActivity() != null && getActivity() instanceof PreviewActivity) {
                ((PreviewActivity) requireActivity()).setBlurPanelVisible(false);
            }
        }
        backgrounds.clear();

        // Exact, case-sensitive match on "Image", unlike the case-insensitive checks further down.
        if (folderName.equals("Image")) {
            this.requireView().findViewById(R.id.layout_download_bg).setVisibility(View.GONE);
            backgrounds.addAll(defaultBackgrounds);
            childRecycler.setVisibility(View.VISIBLE);
        } else if (isFolderDownloaded(folderName)) {
            List<BackgroundModel> models = backgroundsByFolder.get(folderName);
            if (models != null) {
                backgrounds.addAll(models);
                updateDownloadUi(backgroundSetModel, false);
            }
        } else {
            updateDownloadUi(backgroundSetModel, true);
        }
        childRecycler.scrollToPosition(0);

        // Keep the current selection highlighted when it belongs to this set
        if (selectedBackground != null) {
            if (!selectedBackground.getPath().toLowerCase().contains(folderName.toLowerCase())) {
                if (selectedBackground.getType() == BackgroundModel.BackgroundType.BG_COLOR.value && folderName.equalsIgnoreCase("Color")) {
                    childAdapter.setSelectedPosition(selectedPosition);
                    childRecycler.scrollToPosition(selectedPosition);
                } else if (selectedBackground.getType() == BackgroundModel.BackgroundType.BG_GRADIENT.value && folderName.equalsIgnoreCase("Gradient")) {
                    childAdapter.setSelectedPosition(selectedPosition);
                    childRecycler.scrollToPosition(selectedPosition);
                } else if (selectedBackground.isChooseFromUserStorage() && folderName.equalsIgnoreCase("Image")) {
                    childAdapter.setSelectedPosition(selectedPosition);
                    childRecycler.scrollToPosition(selectedPosition);
                } else {
                    if (!(this.childAdapter.getSelectedPosition() == 0)) {
                        this.childAdapter.setSelectedPosition(-1);
                    }
                }
            } else {
                childAdapter.setSelectedPosition(selectedPosition);
                childRecycler.scrollToPosition(selectedPosition);
            }
        } else {
            childAdapter.setSelectedPosition(0);
        }

        // Full refresh, because the list contents were replaced.
        childAdapter.notifyDataSetChanged();
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString("background_parent_name", "" + backgroundSetModel.getName());
        Analytics.logEvent("vmaker_on_background", analyticsBundle);
    }

    /**
     * The previous gradient bitmap is recycled on every click that applies a background, so a
     * bitmap handed to applyBackgroundBitmap earlier must not be used after this.
     */
    @Override
    public void onBackgroundClicked(BackgroundModel backgroundModel, int position, View view) {

        // Clicking an item with a different edit mode while blur is active closes blur editing.
        // Item 1, the image slot, is redrawn and the blur panel is hidden.
        if (selectedBackground != null && (selectedBackground.getEditMode() == BackgroundModel.EditMode.BLUR.value)
                && backgroundModel.getEditMode() != selectedBackground.getEditMode()) {
            selectedBackground.setEditMode(BackgroundModel.EditMode.SELECTED.value);
            childAdapter.notifyItemChanged(1);
            ((PreviewActivity) requireActivity()).setBlurPanelVisible(false);

        }

        // An image entry without a path acts as the add-photo entry: playback pauses, the loading
        // overlay shows and the gallery opens. The flow comes back through onTemplateItemChosen
        // and onCropped, and the current selection is not changed here.
        if (backgroundModel.getType() == BackgroundModel.BackgroundType.BG_IMAGE.value && backgroundModel.getPath().isEmpty()) {
            ((PreviewActivity) requireActivity()).pausePlaybackIfPlaying();
            ((PreviewActivity) requireActivity()).setLoadingVisible(true);
            replaceFragmentWithAnimation(GalleryFragment.newInstanceForSceneTemplate( 6, this), R.id.container_preview);
            MyApplication.showAdIfAllowed(requireActivity());
        } else {
            // The old gradient bitmap is freed before any new background is applied, including
            // backgrounds that are not gradients.
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
            }
            // True only after a photo has filled slot 1, giving three entries. The photo entry
            // loses its selected mode when a background with another path is picked.
            if (defaultBackgrounds.size() > 2 && !defaultBackgrounds.get(1).getPath().equals(backgroundModel.getPath())) {
                defaultBackgrounds.get(1).setEditMode(BackgroundModel.EditMode.NOT_SELECTED.value);
            }
            selectedBackground = backgroundModel;
            selectedPosition = position;
            if(view!=null){
                centerChildItem(position, view);
            }
            // A gradient is rendered to a bitmap at export size and kept in currentBitmap, so the
            // next click can recycle it.
            if (backgroundModel.getType() == BackgroundModel.BackgroundType.BG_GRADIENT.value) {
                this.currentBitmap = GradientColors.createBitmap(backgroundModel.getColorItem(), AppConstants.exportWidth, AppConstants.exportHeight);
                ((PreviewActivity) requireActivity()).changeBackgroundBitmap(this.currentBitmap);
            } else {
                ((PreviewActivity) requireActivity()).applyBackground(backgroundModel);
            }
        }

        Bundle bundle = new Bundle();
        // The event carries the clicked model's mode, even when the gallery was opened instead.
        bundle.putString("background_type", "type_" + backgroundModel.getBackgroundMode());
        Analytics.logEvent("vmaker_on_background", bundle);
    }

    @Override
    public void onAddImageClick(BackgroundModel background) {
        // A photo already in SELECTED mode is re-applied as a normal click at index 1 and then
        // highlighted. In any other mode it goes straight to applyBackground without changing the
        // selection, and only its row is redrawn.
        if (background.getEditMode() == BackgroundModel.EditMode.SELECTED.value) {
            onBackgroundClicked(background, 1 , null);
            childAdapter.setSelectedPosition(1);
        } else {
            ((PreviewActivity) requireActivity()).applyBackground(background);
            childAdapter.notifyItemChanged(1);
        }
    }

    @Override
    public void onWatchAds() {
        // Cleared before the ad is shown, so a reward from an earlier ad cannot trigger a
        // download.
        downloadPending = false;
        if (!AdManager.getInstance().showRewardedAd(requireActivity(), this)) {
            GlobalToast.showText(requireContext(), getString(R.string.ads_load_fail));
            // onCancel puts the reward requirement back on the selected set.
            onCancel();
        }
    }

    @Override
    public void onBuyVip() {
        if (!this.isAdded()) {
            return;
        }
        DialogUtils.showVipDialog(requireActivity());
    }
    
    @Override
    public void onCancel() {
        // Acts on whichever set is selected now.
        BackgroundSetModel backgroundSetModel = this.backgroundSets.get(this.backgroundSetAdapter.getSelectedPosition());
        if (this.backgroundSets.get(this.backgroundSetAdapter.getSelectedPosition()) != null) {
            backgroundSetModel.setRewardAds(true);
        }
    }

    @Override
    public void onRewardEarned() {
        // Only marks the reward; the download waits for onAdClosed.
        downloadPending = true;
    }

    @Override
    public void onAdLoaded(Object zAds) {

    }

    @Override
    public void onAdClosed(Object zAds) {
        // Traced: the user watches to the end, onRewardEarned sets the flag, and closing the ad
        // clears the set's reward requirement, relabels the button and starts the download.
        // Closing early leaves the flag false, so onCancel runs instead.
        BackgroundSetModel backgroundSetModel = this.backgroundSets.get(this.backgroundSetAdapter.getSelectedPosition());
        if (downloadPending && backgroundSetModel != null) {
            backgroundSetModel.setRewardAds(false);
            downloadButton.setText(this.getString(R.string.download));
            this.startDownload(backgroundSetModel);
        } else {
            onCancel();
        }
        downloadPending = false;
    }

    @Override
    public void onAdImpression(Object zAds) {

    }

    @Override
    public void onAdFailedToShow(String code) {
        GlobalToast.showText(requireContext(), this.getString(R.string.ads_load_fail));
        onCancel();
    }

    @Override
    public void onAdFailedToLoad(Object o, int code) {

    }

    @Override
    public void onProgress(int progress, FileDownloader.DownloadTask downloadTask) {
        BackgroundSetModel backgroundSetModel = this.downloadingSets.get(downloadTask.url);
        // The first progress report moves the status to 2, and updateDownloadUi shows the stored
        // percentage for that status.
        if (backgroundSetModel.getStatus() != 2) {
            backgroundSetModel.setStatus(2);
        }
        backgroundSetModel.setDownloadProgress(progress);
        Activity act = getActivity();
        if (act == null) {
            return;
        }
        // The percentage is saved on the model first, so a panel rebuilt later by updateDownloadUi
        // shows the same value.
        act.runOnUiThread(() -> updateDownloadProgress(progress, backgroundSetModel));
        // Completion runs on the thread that delivered the progress, not on the UI thread;
        // onDownloadComplete posts its own view work.
        if (progress >= 100) {
            onDownloadComplete(downloadTask);
        }
    }

    private void updateDownloadProgress(int progress, BackgroundSetModel backgroundSetModel) {
        progressBar.setProgress(progress);
        progressText.setText(backgroundSetModel.getDownloadProgress() + "%");

    }

    /**
     * Finishes a download: removes the temporary marker from the archive name, unzips into a
     * folder named after the archive, and shows the new backgrounds if the set is still selected.
     * For the set Nature, the download-dir string plus _tempDwnature.zip becomes that string plus
     * nature.zip, which is unpacked into that string plus nature.
     */
    public final void onDownloadComplete(FileDownloader.DownloadTask downloadTask) {
        BackgroundSetModel backgroundSetModel = this.downloadingSets.get(downloadTask.url);
        // Status 8 marks the finished archive; it falls back to 0 if unzipping throws.
        backgroundSetModel.setStatus(8);
        String destination = downloadTask.filePath.replace("_tempDw", "");
        File destFile = new File(destination);
        File archive = new File(downloadTask.filePath);
        archive.renameTo(destFile);

        final String fileName = destFile.getName().replace(".zip", "");
        final String folder = StorageUtils.getBackgroundDownloadDir(requireContext()) + fileName;

        try {
            FileUtils.unzip(destination, folder);

            // The set name is compared case-insensitively with the selected set and is the key
            // into backgroundsByFolder.
            final String setName = backgroundSetModel.getName();
            // Removed only after a successful unzip; on a failure, onDownloadFailed removes it.
            downloadingSets.remove(downloadTask.url);

            // Compared by name, because the user may have moved to another set while the download
            // ran.
            if (this.backgroundSets.get(this.backgroundSetAdapter.getSelectedPosition()).getName().equalsIgnoreCase(setName)) {
                // The hide branch of updateDownloadUi posts its own view work to the main thread.
                this.updateDownloadUi(backgroundSetModel, false);
                Activity act = getActivity();
                if (act == null) {
                    return;
                }
                act.runOnUiThread(() -> {
                    this.backgrounds.clear();
                    // Reads the map built in loadData, so the list fills only if that map already
                    // has an entry under this set name.
                    List<BackgroundModel> models = backgroundsByFolder.get(setName);
                    if (models != null) {
                        this.backgrounds.addAll(models);
                    }
                    refreshChildAdapter();
                });
            }
        } catch (Exception exception) {
            // Any unzip failure is reported to the user as a failed download.
            exception.printStackTrace();
            backgroundSetModel.setStatus(0);
            Activity act = getActivity();
            if (act != null) {
                act.runOnUiThread(() -> onDownloadFailed(backgroundSetModel, downloadTask, act));
            }
        }
    }

    /**
     * Brings the panel of the selected set in line with what is on disk. The Image set has no
     * panel.
     */
    public void refreshSelectedSet() {
        BackgroundSetModel backgroundSetModel = this.backgroundSets.get(this.backgroundSetAdapter.getSelectedPosition());
        if (!backgroundSetModel.getName().equals("Image")) {
            updateDownloadUi(backgroundSetModel, !isFolderDownloaded(backgroundSetModel.getName()));
        }
    }

    /**
     * Shows the download panel when the flag is true and the child list when it is false. Does
     * nothing if the fragment is detached or the set is null. The show branch changes views
     * directly, so it expects the main thread; the hide branch posts its work.
     */
    public final void updateDownloadUi(BackgroundSetModel backgroundSetModel, boolean isShowDownloadLayout) {
        if (!this.isAdded()) {
            return;
        }
        if(backgroundSetModel == null ){
            return;
        }
        String folderName = backgroundSetModel.getName();
        if (!isShowDownloadLayout) {
            requireActivity().runOnUiThread(this::hideDownloadLayout);
        } else {
            childRecycler.setVisibility(View.GONE);
            this.requireView().findViewById(R.id.layout_download_bg).setVisibility(View.VISIBLE);
            this.requireView().findViewById(R.id.layout_download_bg).requestFocus();
            this.requireView().findViewById(R.id.layout_download_bg).setClickable(true);
            // Buyers never see the ad label.
            if (!MyApplication.isPurchased && backgroundSetModel.isRewardAds()) {
                downloadButton.setText(R.string.watch_ads);
            } else {
                downloadButton.setText(R.string.download);
            }
            ((TextView) this.requireView().findViewById(R.id.tv_bg_pack_title)).setText(backgroundSetModel.getLocalizedName());
            // The status comes from the download callbacks. With 2, set once progress has begun,
            // the saved percentage is shown; with 1, set by startDownload, 0% is shown. Any other
            // value shows the button.
            if (backgroundSetModel.getStatus() == 2) {
                requireActivity().runOnUiThread(() -> this.showDownloadProgress(backgroundSetModel));
            } else if (backgroundSetModel.getStatus() == 1) {
                requireActivity().runOnUiThread(this::showDownloadStarted);
            } else {
                requireActivity().runOnUiThread(this::showDownloadButton);
            }
            thumbView.setImageResource(BackgroundHelper.getThumbResId(folderName));
        }
    }

    private void hideDownloadLayout() {
        this.requireView().findViewById(R.id.layout_download_bg).setClickable(false);
        this.requireView().findViewById(R.id.layout_download_bg).clearFocus();
        this.requireView().findViewById(R.id.layout_download_bg).setVisibility(View.GONE);
        childRecycler.setVisibility(View.VISIBLE);
    }

    public void refreshChildAdapter() {
        childAdapter.notifyDataSetChanged();
    }
    
    /**
     * Color and Gradient count as downloaded without any disk check. Other sets need a non-empty
     * directory at the download path plus the lowercased name; an empty or unlistable folder
     * counts as not downloaded.
     */
    public final boolean isFolderDownloaded(String folderName) {
        if (folderName.equalsIgnoreCase("Color") || folderName.equalsIgnoreCase("Gradient")) {
            return true;
        }
        String localPath = StorageUtils.getBackgroundDownloadPath(requireContext()) + File.separator + folderName.toLowerCase();
        File folder = new File(localPath);
        return folder.exists() && folder.isDirectory() && folder.list() != null && folder.list().length != 0;
    }

    /**
     * Resets progress, switches the panel to its progress view, registers the set by URL and
     * queues the task with this fragment as listener. The URL uses the lowercased name without
     * spaces and the temp file only the lowercased name, so Soft Light gives softlight.zip
     * remotely and _tempDwsoft light.zip locally.
     */
    public void startDownload(BackgroundSetModel backgroundSetModel) {
        String setName = backgroundSetModel.getName();
        backgroundSetModel.setDownloadProgress(0);
        requireActivity().runOnUiThread(() -> showDownloadStart(backgroundSetModel));
        final String tempDestPath = StorageUtils.getBackgroundDownloadDir(requireContext()) + "_tempDw" + setName.toLowerCase() + ".zip";

        FileDownloader.startIfNeeded(requireContext(), tempDestPath);
        final String url = BACKGROUND_URL + setName.toLowerCase().replace(" ", "") + ".zip";
        FileDownloader.DownloadTask task = new FileDownloader.DownloadTask(url, tempDestPath);
        // Status 1 stays until the first progress report sets 2.
        backgroundSetModel.setStatus(1);
        // Registered before enqueue so the callbacks can find the set.
        downloadingSets.put(task.url, backgroundSetModel);
        FileDownloader.instance.addListener(task, this);
        FileDownloader.instance.enqueue(task);
    }

    /**
     * Shows the saved progress, which startDownload has just set to 0.
     */
    private void showDownloadStart(BackgroundSetModel backgroundSetModel) {
        this.requireView().findViewById(R.id.view_bg_dowload_progress).setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        progressText.setText("" + backgroundSetModel.getDownloadProgress() + "%");
        downloadButton.setVisibility(View.INVISIBLE);
    }
    
    private void showDownloadStarted() {
        this.requireView().findViewById(R.id.view_bg_dowload_progress).setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        progressText.setText("0%");
        downloadButton.setVisibility(View.INVISIBLE);
    }

    private void showDownloadProgress(BackgroundSetModel backgroundSetModel) {
        this.requireView().findViewById(R.id.view_bg_dowload_progress).setVisibility(View.VISIBLE);
        progressBar.setProgress(backgroundSetModel.getDownloadProgress());
        progressText.setText("" + backgroundSetModel.getDownloadProgress() + "%");
        downloadButton.setVisibility(View.INVISIBLE);
    }

    private void showDownloadButton() {
        this.requireView().findViewById(R.id.view_bg_dowload_progress).setVisibility(View.INVISIBLE);
        downloadButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the loading overlay and pops the top back-stack entry. It then opens a square crop
     * screen for the bitmap with this fragment as CropListener, passing a newly constructed
     * MediaModel.
     */
    public void openPreview(Bitmap bitmap) {
        MediaModel mediaModel = new MediaModel();
        ((PreviewActivity) requireActivity()).setLoadingVisible(false);
        requireActivity().getSupportFragmentManager().popBackStack();
        replaceFragmentWithAnimation(CropFragment.newInstance(mediaModel, bitmap,this , CropFragment.TYPE_SQUARE), R.id.container_preview);
    }
    /**
     * Loads the photo with 1080 by 1080 as the requested size, for use as the preview's source
     * bitmap.
     */
    private Bitmap decodeBitmap(BackgroundModel item) throws Exception {
        BitmapLoader bitmapLoader = new BitmapLoader(requireContext());
        return bitmapLoader.loadBitmap(item.getPath(), 1080, 1080);
    }
    /**
     * Installs a cropped photo: frees the old bitmaps and puts the photo into slot 1 of the
     * defaults with blur -1 and SELECTED mode, then selects it and shows set 0 again. It then
     * decodes the file off the main thread, sets it as the source bitmap and applies the model.
     * Slot example: [none, add] becomes [none, photo, add], and a second photo gives [none,
     * photo2, add].
     */
    public final void applyImageBackground(BackgroundModel item) {
        if (this.currentBitmap != null && !this.currentBitmap.isRecycled()) {
            this.currentBitmap.recycle();
        }
        ((PreviewActivity) requireActivity()).recycleBitmaps();
        if (defaultBackgrounds.size() > 2) {
            defaultBackgrounds.remove(1);
        }
        item.setBlur(-1);
        item.setEditMode(BackgroundModel.EditMode.SELECTED.value);
        defaultBackgrounds.add(1, item);
        selectedBackground = item;
        childAdapter.setSelectedPosition(1);
        selectedPosition = 1;
        // Called with a null view, so no centering scroll happens.
        onBackgroundParentClicked(backgroundSets.get(0), 0, null);
        childAdapter.notifyItemChanged(1);
        Observable.fromCallable(() -> decodeBitmap(item)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bitmap>() {

            public Bitmap loadedBitmap;

            @Override
            public void onComplete() {
                ((PreviewActivity) requireActivity()).setSourceBitmap(this.loadedBitmap);
                ((PreviewActivity) requireActivity()).applyBackground(item);
            }

            @Override
            public void onError(@NonNull Throwable th2) {

            }

            @Override
            public void onNext(@NonNull Bitmap bitmap) {
                this.loadedBitmap = bitmap;
            }

            @Override
            public void onSubscribe(@NonNull Disposable disposable) {
                disposables.add(disposable);
            }

        });
    }

    @Override
    public void onCropped(MediaModel media) {
        // Wraps the cropped file in a new image model, built with the same constructor as the
        // default image entry, and installs it.
        BackgroundModel backgroundModel = new BackgroundModel(BackgroundModel.BackgroundType.BG_IMAGE.value, true);
        backgroundModel.setPath(media.getPath());
        applyImageBackground(backgroundModel);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped.
        if (ClickGuard.isDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.tv_btn_download_bg) {
            final BackgroundSetModel backgroundSetModel = this.backgroundSets.get(this.backgroundSetAdapter.getSelectedPosition());
            // Same rule as the button label in updateDownloadUi: non-buyers must watch an ad for
            // sets flagged for reward ads. Back presses and outside taps do not dismiss the
            // dialog.
            if (!MyApplication.isPurchased && backgroundSetModel.isRewardAds()) {
                RewardAdsDialog dialog = RewardAdsDialog.newInstance(backgroundSetModel);
                dialog.setRewardListener(this);
                dialog.setCancelable(false);
                dialog.show(requireActivity().getSupportFragmentManager(), RewardAdsDialog.class.getSimpleName());
            } else {
                startDownload(backgroundSets.get(this.backgroundSetAdapter.getSelectedPosition()));
            }
        }

    }

    /**
     * Scrolls so the tapped set sits in the middle. With a 1080 px row and a 200 px item, the
     * offset is 540 - 100 = 440, which puts the item's center at 540.
     */
    public final void centerParentItem(int position, View itemView) {
        int itemWidth = itemView.getWidth();
        int center = parentRecycler.getWidth() / 2 - itemWidth / 2;
        parentLayoutManager.scrollToPositionWithOffset(position, center);
    }

    /**
     * Same centering for the child row; a null view is ignored.
     */
    public final void centerChildItem(int position, View itemView) {
        if (itemView == null) {
            return;
        }
        int itemWidth = itemView.getWidth();
        int center = childRecycler.getWidth() / 2 - itemWidth / 2;
        childLayoutManager.scrollToPositionWithOffset(position, center);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Disposes of pending bitmap loads so their callbacks do not run after the fragment is
        // destroyed.
        disposables.clear();
        super.onDestroy();
    }

    /**
     * May return a recycled bitmap once another background has been applied.
     */
    public Bitmap getCurrentBitmap() {
        return this.currentBitmap;
    }

    public BackgroundModel getSelectedBackground() {
        return this.selectedBackground;
    }

}

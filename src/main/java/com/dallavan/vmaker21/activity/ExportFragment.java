/*
 * Runs one video export on screen: it binds the export service, sends it the scene definitions,
 * shows progress, and afterwards offers playback and sharing. loadData builds a temporary output
 * path and binds the service, and onServiceConnected registers this fragment as the native
 * callback and starts encoding. The service then reports through onDataBufferReady, which enables
 * cancelling, and onExportProgressReport, which updates the bar and at 100 moves the file to its
 * final location. The final UI changes go through ExportHandler, which is paused and resumed with
 * the fragment. A static counter shared by all instances decides when a rating dialog is shown
 * after the result view appears.
 */
package com.dallavan.vmaker21.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import kotlin.Unit;

import com.dallavan.vmaker21.MyApplication;
import com.bstech.slideshow.videomaker.R;
import com.bumptech.glide.Glide;

import dw.nativemedia.DWNativeMediaMuxer;
import dw.nativemedia.ExportVideoService;

import app.player.PlayerLauncher;

import androidx.annotation.Nullable;

import app.videodb.VideoEntity;

import app.dialog.AskRateDialog;
import app.dialog.RateDialogV2;

import app.ads.AdLoader2;
import app.ads.AdPreferences;
import app.ads.NativeAd;

import app.ads2.BannerAd;

import app.ui.base.BaseFragment;

import androidx.core.content.ContextCompat;

import app.media2.AppConstants;
import app.media2.ClickGuard;
import app.media2.GalleryLoader;
import app.media2.GlobalToast;
import app.media2.MediaShareUtil;
import app.media2.MediaStoreUtils;
import app.media2.PausableHandler;
import app.media2.StorageUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.analytics.Analytics;

/**
 * Acts as the click listener for every control on the export screen and as the native muxer
 * callback, so encoding events arrive here and may come off the UI thread.
 */
public class ExportFragment extends BaseFragment implements View.OnClickListener, DWNativeMediaMuxer.IDWNativeCallback {
    public static final int EXPORT_TYPE_HOME = 1;
    public static final int EXPORT_TYPE_DEFAULT = 0;
    public static String TIKTOK_PACKAGE = "com.zhiliaoapp.musically";
    public static String TIKTOK_TRILL_PACKAGE = "com.ss.android.ugc.trill";
    /**
     * Counts down the calls to tryStartExport before a rating dialog appears; it is static, so the
     * count carries across instances, and it starts at 1 so the first call shows the dialog.
     */
    public static AtomicInteger pendingExportCount = new AtomicInteger(1);
    /**
     * Image that Glide loads into the preview, both while exporting and again on the result
     * screen; it is also stored in the VideoEntity.
     */
    public String sourcePath = "";
    /**
     * Holds the temporary name with the "_tempDw" marker while encoding; at progress 100 the
     * marker and everything after it are stripped and the extension is appended again.
     */
    public String outputName = "";
    public long durationSeconds;
    /**
     * Value the counter is reset to by enableExportCounter, so the dialog appears again on the
     * third later call.
     */
    public final int initialExportCount = 3;
    /**
     * Sentinel for the counter: while it holds this value, tryStartExport returns at once.
     */
    public final int disabledExportCount = -1;
    public String tag = ExportFragment.class.getSimpleName();
    public TextView percentText;
    public TextView savedToText;
    public TextView cancelText;
    public ExportHomeBackListener exportHomeListener;
    public ImageView previewImage;
    public ProgressBar progressBar;
    public String imageDefJson;
    public String windowDefJson;
    public String movieDefJson;
    public String stickerDefJson;
    public String audioDefJson;
    /**
     * Points at the cache file while encoding; at progress 100 it is replaced by the final movie
     * path, which sharing and playback then use.
     */
    public String exportPath;
    public String frameDefJson;
    public String backgroundDefJson;
    public int width = 800;
    public int height = 800;
    public boolean audioEnabled = true;
    public ExportCallback callback;
    public AlertDialog confirmDialog;
    /**
     * Set when the view is destroyed; nothing in this class reads it.
     */
    public boolean exportStopped = false;
    /**
     * Gates handleBackPressed. It is false until the service reports its buffer ready, false again
     * from progress 99 until the final file is in place, and true afterwards.
     */
    public boolean exportReady = false;
    /**
     * Guards unbindExportService so that stopExport, onDestroy and completion can each call it
     * without unbinding twice.
     */
    public boolean serviceBound = false;
    public int exportType = EXPORT_TYPE_DEFAULT;
    public ServiceConnection serviceConnection;
    /**
     * Becomes true only after the output has been copied and the callback notified; it is created
     * only by the two factory methods, so instances must come from them.
     */
    public AtomicBoolean exportFinished;
    public ExportVideoService exportService;
    public ImageView backImage;
    public NativeAd nativeAd;
    public ExportHandler handler = null;
    public ConstraintLayout rootLayout;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_export, container, false);
    }

    public static void noOp() {
        // Empty function
    }

    public static boolean isFeatureEnabled() {
        return true;
    }

    /**
     * Builds a fragment without a frame definition, so frameDefJson stays null and is passed to
     * the service as a null extra; all state is set through fields rather than fragment arguments.
     */
    public static ExportFragment newInstance(ExportCallback callback, String inputValid, int videoWidth, int videoHeight,
                                             String imageDefJson, String windowDefJson, String movieDefJson, String stickerDefJson,
                                             long durationSecond, boolean audioEnable, String audioJson, String backgroundDefJson, int exportType) {
        ExportFragment exportFragment = new ExportFragment();
        exportFragment.width = videoWidth;
        exportFragment.height = videoHeight;
        exportFragment.imageDefJson = imageDefJson;
        exportFragment.windowDefJson = windowDefJson;
        exportFragment.movieDefJson = movieDefJson;
        exportFragment.stickerDefJson = stickerDefJson;
        exportFragment.durationSeconds = durationSecond;
        exportFragment.audioEnabled = audioEnable;
        exportFragment.audioDefJson = audioJson;
        exportFragment.callback = callback;
        exportFragment.sourcePath = inputValid;
        exportFragment.exportReady = false;
        exportFragment.backgroundDefJson = backgroundDefJson;
        exportFragment.exportType = exportType;
        exportFragment.exportFinished = new AtomicBoolean(false);
        return exportFragment;
    }

    /**
     * Same as newInstance but also stores frameDefJson, which onServiceConnected forwards to the
     * service.
     */
    public static ExportFragment newInstanceWithFrame(ExportCallback callback, String inputValid, int videoWidth, int videoHeight,
                                                      String imageDefJson, String windowDefJson, String movieDefJson, String stickerDefJson, String frameDefJson,
                                                      long durationSecond, boolean audioEnable, String audioJson, String backgroundDefJson, int exportType) {
        ExportFragment exportFragment = new ExportFragment();
        exportFragment.width = videoWidth;
        exportFragment.height = videoHeight;
        exportFragment.imageDefJson = imageDefJson;
        exportFragment.windowDefJson = windowDefJson;
        exportFragment.movieDefJson = movieDefJson;
        exportFragment.frameDefJson = frameDefJson;
        exportFragment.stickerDefJson = stickerDefJson;
        exportFragment.durationSeconds = durationSecond;
        exportFragment.audioEnabled = audioEnable;
        exportFragment.audioDefJson = audioJson;
        exportFragment.callback = callback;
        exportFragment.sourcePath = inputValid;
        exportFragment.exportReady = false;
        exportFragment.backgroundDefJson = backgroundDefJson;
        exportFragment.exportType = exportType;
        exportFragment.exportFinished = new AtomicBoolean(false);
        return exportFragment;
    }

    /**
     * Puts the shared counter back to 1, so the next tryStartExport call shows the rating dialog
     * again.
     */
    public static void resetExportCounter() {
        pendingExportCount.set(1);
    }

    /**
     * While the export is preparing or finalizing, exportReady is false and back presses do
     * nothing. Once cancelling is enabled and the export has not finished, the user must confirm;
     * otherwise this fragment's back stack entry is popped.
     */
    public void handleBackPressed() {
        if (!exportReady)
            return;
        //Check Action Export clickable
        if (cancelText.isClickable() && !exportFinished.get()) {
            confirmDialog.show();
        } else {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void initViews(View view) {
        progressBar = view.findViewById(R.id.progress_bar);
        percentText = view.findViewById(R.id.tv_percent);
        previewImage = view.findViewById(R.id.iv_preview);
        cancelText = view.findViewById(R.id.tv_cancel);
        backImage = view.findViewById(R.id.iv_back);
        savedToText = view.findViewById(R.id.tv_saved_to);
    }

    @Override
    public void initListeners(View view) {
        view.findViewById(R.id.iv_back)
                .setOnClickListener(this);
        view.findViewById(R.id.tv_cancel)
                .setOnClickListener(this);
        view.findViewById(R.id.iv_home)
                .setOnClickListener(this);
        view.findViewById(R.id.img_share_ins)
                .setOnClickListener(this);
        view.findViewById(R.id.img_share_youtube)
                .setOnClickListener(this);
        view.findViewById(R.id.img_share_twitter)
                .setOnClickListener(this);
        view.findViewById(R.id.img_share_fb)
                .setOnClickListener(this);
        view.findViewById(R.id.img_share_tiktok)
                .setOnClickListener(this);
        view.findViewById(R.id.iv_play)
                .setOnClickListener(this);
        view.findViewById(R.id.img_share_other)
                .setOnClickListener(this);
    }

    /**
     * Runs on the UI thread once the service reports its buffer ready; until then cancel and back
     * stay unclickable, as set in loadData.
     */
    private void showCancelAction() {
        cancelText.setTextColor(ContextCompat.getColor(requireContext(), R.color.ori));
        cancelText.setClickable(true);
        backImage.setClickable(true);
    }

    /**
     * Tells the service to stop by starting it again with the stop action, then unbinds. It
     * deletes the partial cache file so an unfinished video is not left behind.
     */
    public final void stopExport() {
        Intent intent = new Intent(this.requireContext(), ExportVideoService.class);
        intent.setAction("com.dwexport_action.ACTION_STOP_ENCODE");
        requireContext().startService(intent);
        unbindExportService();
        File exportFile = new File(exportPath);
        if (exportFile.exists()) {
            exportFile.delete();
        }
    }

    /**
     * Has the Kotlin Unit return type so it can be passed as a function reference to RateDialogV2;
     * it initializes the ad preferences and loader with the application context.
     */
    private Unit initAdsSdk() {
        AdPreferences.init(requireContext().getApplicationContext(), false);
        AdLoader2.initialize(requireContext().getApplicationContext());
        return null;
    }

    /**
     * Used by AskRateDialog: it sets the sentinel so later tryStartExport calls return at once.
     */
    private Unit disableExportCounter() {
        pendingExportCount.set(disabledExportCount);
        return null;
    }

    /**
     * Passed to nativeAd.showAd from showExportResult. With the counter at 1 the decrement reaches
     * 0 and the dialog opens. After a reset to 3, two calls return quietly (3 to 2, 2 to 1) and
     * the third opens it. A call that starts from 0 lands on -1, the sentinel, so later calls
     * return early until a reset.
     */
    public final void tryStartExport() {
        if (pendingExportCount.get() == disabledExportCount) {
            return;
        }
        if (pendingExportCount.decrementAndGet() > 0) {
            return;
        }
        AskRateDialog.newInstance(this::disableExportCounter, this::restartExport).show(getChildFragmentManager(), AskRateDialog.class.getSimpleName());
    }

    /**
     * Second callback given to AskRateDialog; despite the name it goes on to the RateDialogV2
     * step.
     */
    private Unit restartExport() {
        startEncoding();
        return null;
    }

    /**
     * Shows the second rating dialog rather than touching the encoder; one callback re-arms the
     * counter to 3 and the other initializes the ad SDK.
     */
    public final void startEncoding() {
        RateDialogV2.newInstance(this::enableExportCounter, this::initAdsSdk).show(getChildFragmentManager(), RateDialogV2.class.getSimpleName());
    }

    private Unit enableExportCounter() {
        pendingExportCount.set(initialExportCount);
        return null;
    }

    /**
     * Clears the flag before unbinding, so a repeated call is a no-op.
     */
    public final void unbindExportService() {
        if (serviceBound) {
            serviceBound = false;
            requireContext().unbindService(serviceConnection);
        }
    }

    @Override
    public void loadData(View view) {
        // Ad loading comes first; the handler is created here, and onPause, onResume and onDestroy
        // rely on it existing.
        loadNativeAd();
        handler = new ExportHandler();
        // Stops preview playback in the hosting PreviewActivity so it does not run alongside the
        // encoder.
        if (getActivity() != null && getActivity() instanceof PreviewActivity) {
            ((PreviewActivity) requireActivity()).pausePlaybackIfPlaying();
        }
        exportReady = false;
        //Confirmation dialog for cancelling the export
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        confirmDialog = builder.create();
        confirmDialog.setMessage(getString(R.string.are_you_sure));
        confirmDialog.setButton(
                Dialog.BUTTON_POSITIVE, getString(R.string.yes),
                (dialog, which) -> {
                    // Confirming after the export has finished does nothing; the isAdded check
                    // keeps requireActivity from failing once the fragment is detached.
                    if (!exportFinished.get()) {
                        if (!isAdded()) {
                            return;
                        }
                        stopExport();
                        requireActivity().getSupportFragmentManager().popBackStack();
                    }
                }
        );
        confirmDialog.setButton(
                Dialog.BUTTON_NEGATIVE, getString(R.string.no),
                (dialog, which) -> dialog.dismiss()
        );
        //Disable UI when Exporting
        cancelText.setClickable(false);
        backImage.setClickable(false);
        //Path
        DateFormat fmt = new SimpleDateFormat("yyMMdd_HHmmss", Locale.US);
        // The timestamp keeps names unique to the second, and the "_tempDw" marker is what
        // onExportProgressReport later splits on to get the final name.
        outputName = "VideoMaker_" + fmt.format(new Date(System.currentTimeMillis())) + "_tempDw"
                + AppConstants.VideoFormat.MP4_TYPE.extension;
        exportPath = StorageUtils.getExportCacheFile(outputName, requireContext());
        // Copied into a local so the anonymous ServiceConnection below captures the value held at
        // this point.
        String audioJson = audioDefJson;
        Glide.with(requireContext()).asBitmap().load(sourcePath).into(previewImage);
        progressBar.setMax(100);
        // Encoding starts only after the bind completes: the callback must be registered on the
        // service before the start intent is sent, so both happen in this order inside
        // onServiceConnected.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                ExportFragment.this.exportService = ((ExportVideoService.LocalBinder) service).getService();
                ExportFragment.this.exportService.setCb(ExportFragment.this);
                Intent intent = new Intent(ExportFragment.this.requireContext(), ExportVideoService.class);
                intent.putExtra("dw.video_path", exportPath);
                intent.putExtra("dw.win_def_json", windowDefJson);
                intent.putExtra("dw.img_def_json", imageDefJson);
                intent.putExtra("dw.aud_def_json", audioJson);
                intent.putExtra("dw.mov_def_json", movieDefJson);
                intent.putExtra("dw.frame_def_json", frameDefJson);
                intent.putExtra("dw.background_def_json", backgroundDefJson);
                intent.putExtra("dw.sticker_def_json", stickerDefJson);
                intent.putExtra("dw.video_width", width);
                intent.putExtra("dw.video_height", height);
                // The notification title comes from a library's string resources, while the
                // notification text comes from this app's resources.
                intent.putExtra("dw.app_noti_title", requireContext().getString(com.wang.avi.R.string.app_name));
                intent.putExtra("dw.app_noti_text", requireContext().getString(R.string.creating_video));
                intent.setAction("com.dwexport_action.ACTION_START_ENCODE");
                ExportFragment.this.requireContext().startService(intent);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
            }
        };

        Intent i = new Intent(requireContext(), ExportVideoService.class);
        // serviceBound records whether binding
        // succeeded, and unbindExportService relies on it.
        this.serviceBound = requireContext().bindService(i, this.serviceConnection, Context.BIND_AUTO_CREATE);
        if (!MyApplication.isPurchased) {
            loadBannerAd();
        }

        // Logs the export width as the resolution parameter, so a square 800x800 export is logged
        // as "800".
        Bundle params = new Bundle();
        params.putString("res", width + "");
        Analytics.logEvent("vmaker_exporting_video", params);

        // The host is notified only after the bind has been requested; the result of the export
        // arrives later through onExportDone.
        if (callback != null)
            callback.onExportStarted();
    }

    @Override
    public void onDestroy() {
        // Detaches the fragment from the handler, so messages that arrive later are dropped in
        // dispatch instead of updating a destroyed view.
        handler.setActivity(null);
        unbindExportService();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Deletes every direct child of the export cache directory; File.delete does not remove a
        // subdirectory that still has contents. By the time a finished export gets here, its
        // temporary file has already been copied out and removed.
        clearTempDirectory();
        this.exportStopped = true;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Pausing the handler with the fragment keeps the delayed status messages from updating a
        // UI that is not showing.
        handler.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is re-attached before resuming, so messages handled on resume find a
        // target.
        handler.setActivity(this);
        handler.resume();
    }

    public final void clearTempDirectory() {
        File tempFolder = new File(StorageUtils.getExportCacheDir(requireContext()));
        if (tempFolder.isDirectory()) {
            String[] children = tempFolder.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    new File(tempFolder, children[i]).delete();
                }
            }
        }
    }

    /**
     * Runs on the UI thread through runOnUiThread, because progress reports can come from the
     * service's thread.
     */
    private void updateProgress(int progress) {
        percentText.setText(progress + "%");
        progressBar.setProgress(progress);
    }

    /**
     * From progress 99 the file is being finalized, so cancelling is blocked until the result
     * screen appears.
     */
    private void hideCancelAction() {
        cancelText.setClickable(false);
        backImage.setClickable(false);
    }

    /**
     * Reached only through the handler's finished message. It closes a confirmation dialog that
     * may still be open, hides the progress overlay, reveals the saved text and the share, home
     * and play controls, and enables back.
     */
    public final void showExportResult() {
        if (confirmDialog != null && confirmDialog.isShowing())
            confirmDialog.dismiss();

        Glide.with(requireContext()).asBitmap().load(sourcePath).into(previewImage);
        requireView().findViewById(R.id.overlay_view).setVisibility(View.GONE);
        requireView().findViewById(R.id.text_share_export).setVisibility(View.VISIBLE);
        requireView().findViewById(R.id.tv_saved_done).setVisibility(View.VISIBLE);
        requireView().findViewById(R.id.tv_saved_to).setVisibility(View.VISIBLE);
        requireView().findViewById(R.id.menu_app).setVisibility(View.VISIBLE);
        requireView().findViewById(R.id.iv_home).setVisibility(View.VISIBLE);
        requireView().findViewById(R.id.iv_play).setVisibility(View.VISIBLE);
        backImage.setClickable(true);

        if (nativeAd != null) {
            // Hands tryStartExport to the native ad as a callback, tying the rating dialog
            // countdown to the ad shown on the result screen.
            nativeAd.showAd(this::tryStartExport, ExportFragment::isFeatureEnabled);
        }
    }

    /**
     * Called from loadData only when the app is not purchased; the banner goes into the fl_banner
     * container, and hideBanner can hide it later.
     */
    public final void loadBannerAd() {

        BannerAd.BannerAdBuilder builder = new BannerAd.BannerAdBuilder(requireContext());
        builder.container = requireView().findViewById(R.id.fl_banner);
        builder.adUnitId = getString(R.string.admob_banner_ad);
        builder.adSize = BannerAd.getBannerSize(requireContext());
        BannerAd banner = new BannerAd(builder);
        banner.load();
    }

    public final void loadNativeAd() {
        // The ad is only configured here, with a no-op callback and no icon; it is shown later in
        // showExportResult.
        NativeAd.NativeAdBuilder builder = new NativeAd.NativeAdBuilder((AppCompatActivity) requireActivity(), getString(R.string.admob_native_ad), ExportFragment::noOp);
        builder.isShowIcon = false;
        builder.isShowMedia = true;
        builder.isShowHeadline = true;
        builder.isShowBody = true;

        nativeAd = new NativeAd(builder);
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, so the exception is the
     * "not installed" answer.
     */
    public static boolean isAppInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        // Once the export has finished, clicks are dropped when ClickGuard.isDoubleClick(3000L)
        // reports true; before that, no click is filtered.
        if (exportFinished.get() && ClickGuard.isDoubleClick(3000L)) {
            return;
        }
        // Package names of the share targets; each share button checks that its app is installed
        // before sending exportPath to it, and shows a toast otherwise.
        String packageName = "com.google.android.youtube";
        String instagram = "com.instagram.android";
        String facebook = "com.facebook.katana";
        String twitter = "com.twitter.android";

        final PackageManager packageManager = requireContext().getPackageManager();
        switch (view.getId()) {
            case R.id.iv_back:
                handleBackPressed();
                break;
            case R.id.tv_cancel:
                handleBackPressed();
                break;

            case R.id.img_share_ins:
                boolean isInstagramInstalled = isAppInstalled(instagram, packageManager);
                if (isInstagramInstalled) {
                    // exportPath is the final movie path only after progress 100; before that it
                    // is the cache file.
                    MediaShareUtil.shareVideo(instagram, requireContext(), new File(exportPath));
                } else {
                    GlobalToast.showText(requireContext(), getString(R.string.need_install_app));
                }
                break;
            case R.id.img_share_youtube:
                boolean isYoutubeVersionInstalled = isAppInstalled(packageName, packageManager);
                if (isYoutubeVersionInstalled) {
                    MediaShareUtil.shareVideo(packageName, requireContext(), new File(exportPath));
                } else {
                    GlobalToast.showText(requireContext(), getString(R.string.need_install_app));
                }
                break;
            case R.id.img_share_fb:
                boolean isFacebookVersionInstalled = isAppInstalled(facebook, packageManager);
                if (isFacebookVersionInstalled) {
                    MediaShareUtil.shareVideo(facebook, requireContext(), new File(exportPath));
                } else {
                    GlobalToast.showText(requireContext(), getString(R.string.need_install_app));
                }
                break;

            case R.id.img_share_twitter:
                boolean isTwitterVersionInstalled = isAppInstalled(twitter, packageManager);
                if (isTwitterVersionInstalled) {
                    MediaShareUtil.shareVideo(twitter, requireContext(), new File(exportPath));
                } else {
                    GlobalToast.showText(requireContext(), getString(R.string.need_install_app));
                }
                break;

            case R.id.img_share_tiktok:
                // Tries the primary package first and falls back to the alternative one; the toast
                // is shown only when neither is installed.
                boolean isTiktokVersionInstalled = isAppInstalled(TIKTOK_PACKAGE, packageManager);
                if (isTiktokVersionInstalled) {
                    MediaShareUtil.shareVideo(TIKTOK_PACKAGE, requireContext(), new File(exportPath));
                } else {
                    boolean isTiktokTrillVersionInstalled = isAppInstalled(TIKTOK_TRILL_PACKAGE, packageManager);
                    if (isTiktokTrillVersionInstalled) {
                        MediaShareUtil.shareVideo(TIKTOK_TRILL_PACKAGE, requireContext(), new File(exportPath));
                    } else {
                        GlobalToast.showText(requireContext(), getString(R.string.need_install_app));
                    }
                }
                break;
            case R.id.img_share_other:
                // Sends the file to a general share target with no installed-app check.
                MediaShareUtil.shareFile(requireContext(), new File(exportPath), true);
                break;

            case R.id.iv_home:
                // Home-type exports let the listener handle navigation. Other exports finish the
                // activity with RESULT_OK and the "key_result_gallery" extra set to "export_home",
                // which the caller can read.
                if (exportType == EXPORT_TYPE_HOME) {
                    if (exportHomeListener != null) {
                        exportHomeListener.onBackToHome();
                    }
                } else {

                    Intent data = new Intent();
                    data.putExtra("key_result_gallery", "export_home");
                    requireActivity().setResult(Activity.RESULT_OK, data);

                    requireActivity().finish();
                    requireActivity().overridePendingTransition(R.anim.ac_close_enter, R.anim.ac_close_exit);
                }

                // Both branches clear the shared gallery selection and then give the application a
                // chance to show an ad.
                GalleryLoader.galleryKeys.clear();
                MyApplication.showAdIfAllowed(requireActivity());
                break;

            case R.id.iv_play:
                // Plays the final file and uses the output name, without the "_tempDw" marker, as
                // the title.
                PlayerLauncher asyncVideoSaver = new PlayerLauncher(requireContext());
                asyncVideoSaver.setVideoPath(exportPath);
                asyncVideoSaver.title = outputName;
                asyncVideoSaver.launch();
                requireActivity().overridePendingTransition(R.anim.ac_open_enter, R.anim.ac_open_exit);
                break;
        }

    }

    @Override
    public void onEditSceneDone(int size) {

    }

    @Override
    public int onDataBufferReady(DWNativeMediaMuxer muxer) {
        // Set before the isAdded check, so back handling is enabled even if the fragment is
        // detached at this moment. The return value 1 is the same on both paths.
        exportReady = true;
        if (!isAdded())
            return 1;
        requireActivity().runOnUiThread(this::showCancelAction);
        return 1;
    }

    @Override
    public void onInitDataBuffer() {

    }

    @Override
    public void onPlayAndPauseMediaPlayer(boolean isPlaying) {

    }

    @Override
    public void onStickerReady(DWNativeMediaMuxer muxer, float seconds) {

    }

    @Override
    public void onPreviewProgressReport(float currentTimeMillis, int currentSceneIndex) {

    }

    @Override
    public void onExportProgressReport(int progress) {
        // Reports that arrive while the fragment is detached are dropped, including the 100
        // report, so the copy and the callback would not happen.
        if (!isAdded())
            return;
        requireActivity().runOnUiThread(() -> updateProgress(progress));
        // Checks for an exact value, so the lock takes effect only if the service reports 99
        // itself.
        if (progress == 99) {
            exportReady = false;
            requireActivity().runOnUiThread(this::hideCancelAction);
        }
        if (progress == 100) {
            // Finalizing at 100: unbind, build the final name from the part before "_tempDw" plus
            // the MP4 extension, copy the cache file to the movie location, delete the cache copy,
            // and point exportPath at the copy.
            unbindExportService();
            outputName = outputName.split("_tempDw")[0] + AppConstants.VideoFormat.MP4_TYPE.extension;
            String originalPath = StorageUtils.getMovieFile(outputName);
            StorageUtils.copyVideoFile(requireContext(), exportPath, originalPath);
            File exportFile = new File(exportPath);
            if (exportFile.exists()) {
                exportFile.delete();
            }
            exportPath = originalPath;
            // Posted with a 100 ms delay through the handler, so the "saved to" text is set only
            // while the fragment is attached and the handler is running.
            Message broadcastNotif = handler.obtainMessage(ExportHandler.WHAT_EXPORT_STATUS, ExportHandler.ARG1_SAVED_TO, ExportHandler.ARG2_DEFAULT);
            broadcastNotif.obj = originalPath;
            handler.sendMessageDelayed(broadcastNotif, 100);

            // Above Android Q the file is handed to the media scanner; otherwise it is inserted
            // into the media store with its duration in milliseconds, so 12 seconds becomes 12000.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                MediaStoreUtils.scanFile(requireContext(), exportPath);
            } else {
                MediaStoreUtils.insertVideo(requireContext(), exportPath, durationSeconds * 1000L);
            }

            if (callback != null) {
                // The cast applies to durationSeconds before the multiplication, so the duration
                // field is computed in int arithmetic.
                VideoEntity videoEntity = new VideoEntity(outputName, exportPath, sourcePath, (int) durationSeconds * 1000);
                videoEntity.dateModified = System.currentTimeMillis();
                callback.onExportDone(videoEntity);
                Bundle params = new Bundle();
                params.putString("res", width + "");
                Analytics.logEvent("vmaker_export_video_done", params);
            }
            // Sent after the "saved to" message with the same delay, so in the usual order the
            // text is set before the result screen is revealed.
            Message broadcastNotifProgress = handler.obtainMessage(ExportHandler.WHAT_EXPORT_STATUS, ExportHandler.ARG1_FINISHED, ExportHandler.ARG2_DEFAULT);
            handler.sendMessageDelayed(broadcastNotifProgress, 100);
            // Set last, after the file, the media store and the callback are done, so
            // handleBackPressed and the dialog see the export as finished only once everything is
            // in place.
            exportFinished.set(true);
            exportReady = true;
        }
    }

    public void hideBanner() {
        requireView().findViewById(R.id.fl_banner).setVisibility(View.GONE);
    }

    /**
     * Returns this fragment so the call can be chained after a factory method; the listener is
     * used only for EXPORT_TYPE_HOME.
     */
    public Fragment setExportHomeListener(ExportHomeBackListener listener) {
        this.exportHomeListener = listener;
        return this;
    }

    public interface ExportHomeBackListener {
        void onBackToHome();
    }

    public interface ExportCallback {
        void onExportStarted();
        void onExportDone(VideoEntity videoEntity);
    }

    // Delivers export status messages to the attached fragment
    public class ExportHandler extends PausableHandler {
        /**
         * Only messages with this what value are acted on; the arg1 constants below choose the
         * action, and arg2 is always ARG2_DEFAULT.
         */
        public static final int WHAT_EXPORT_STATUS = 4609089;
        public static final int ARG2_DEFAULT = 12;
        public static final int ARG1_FINISHED = 1;
        public static final int ARG1_SAVED_TO = 2;
        public static final int PROGRESS_COMPLETE = 100;
        public ExportFragment activity;

        @Override
        public final void dispatch(Message msg) {
            // Reads the field once, so a concurrent setActivity(null) cannot change the target in
            // the middle of dispatch.
            ExportFragment attached = activity;
            if (attached == null || msg.what != WHAT_EXPORT_STATUS)
                return;
            switch (msg.arg1) {
                case ARG1_FINISHED:
                    attached.showExportResult();
                    break;
                case ARG1_SAVED_TO:
                    // Updates the outer fragment's text view with the path carried in msg.obj
                    // rather than going through the attached reference.
                    savedToText.setText(requireContext().getString(R.string.saved_to) + " " + msg.obj);
                    break;
            }
        }

        @Override
        public boolean shouldQueue(Message msg) {
            return true;
        }

        /**
         * Called with this fragment in onResume and with null in onDestroy; a null target makes
         * dispatch ignore every message.
         */
        public void setActivity(ExportFragment fragmentTheme) {
            this.activity = fragmentTheme;
        }
    }



}

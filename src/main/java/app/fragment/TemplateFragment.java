/*
 * Runs a small state machine over template taps. A tap is accepted only while state is idle,
 * storage permission is requested, and the template is then opened in the gallery picker,
 * downloaded first, or offered behind a rewarded ad. Downloads are queued on DownloadHandler,
 * whose dialog reports back through onDownloadDone or onDownloadError. A finished download or an
 * earned reward re-enters onTemplateClick after a short delay, so the same checks run again.
 * selectedTemplate and pendingTemplate carry the template across these asynchronous steps, and the
 * success and failure callbacks reset state to idle.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.activity.HomeActivity;
import com.dallavan.vmaker21.activity.VideoMakeActivity;
import com.dallavan.vmaker21.model.BaseModel;
import com.dallavan.vmaker21.model.GalleryModel;
import com.dallavan.vmaker21.model.TemplateModel;
import com.dallavan.vmaker21.model.ThemeModel;
import com.bstech.slideshow.videomaker.R;

import app.ads.AdLoader2;
import app.ads2.AdManager;
import app.ads2.BaseAd;
import app.analytics.Analytics;
import config.AppConfig;
import app.decoration.GridSpacingDecoration;
import app.dialog.DownloadProgressDialog;
import app.dialog.RewardAdsDialog;
import app.media2.ClickGuard;
import app.media2.DialogUtils;
import app.media2.GlobalToast;
import app.media2.MediaShareUtil;
import app.media2.PausableHandler;
import app.media2.TemplateFactory;
import app.media2.ThemeManager;
import app.permission.PermissionHelper;
import app.ui.base.BaseFragment;

import adapters.TemplateAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * A fragment for displaying and managing templates.
 *
 * This fragment displays a list of templates and provides functionality for downloading templates,
 * unlocking them with reward ads and opening them for editing.
 * It also handles permission requests, network connectivity, ads, and storage management.
 */
public class TemplateFragment extends BaseFragment implements TemplateAdapter.OnTemplateListener,
        GalleryFragment.SelectionDoneListener, RewardAdsDialog.RewardAdsListener, BaseAd.AdListener, DownloadProgressDialog.DownloadDialogListener {

    /**
     * Request code handed to the permission dialog shown on denial.
     */
    public static final int REQUEST_PERMISSION = 101;
    public final String tag = TemplateFragment.class.getSimpleName();
    public RecyclerView recyclerView;
    public List<TemplateModel> templates;
    public List<ThemeModel> themes;
    public TemplateAdapter templateAdapter;
    public DownloadProgressDialog downloadDialog;
    public PermissionHelper permissionHelper;
    /**
     * Refilled in place by reloadThemes; themes is the separate list searched when a download is
     * needed.
     */
    public List<ThemeModel> downloadedThemes;
    /**
     * Set on each accepted tap and read later by the download, analytics and video-make steps.
     */
    public TemplateModel selectedTemplate;
    /**
     * Template waiting behind a rewarded ad, unlocked and retried in onAdClosed.
     */
    public TemplateModel pendingTemplate;
    /**
     * Set only by onRewardEarned; onAdClosed uses it to tell an earned reward from an ad closed
     * early.
     */
    public boolean waitingForAd = false;
    /**
     * Download requests go through this handler. onResume attaches it and resumes it, onPause pauses it, and
     * onDestroy detaches it. A message dispatched while detached is dropped.
     */
    public DownloadHandler handler = new DownloadHandler();
    /**
     * Any value other than STATE_IDLE makes onTemplateClick refuse new taps.
     */
    public AtomicInteger state = new AtomicInteger(STATE_IDLE);
    /**
     * Has no initializer, so its value is 0.
     */
    public static int STATE_IDLE;
    public static int STATE_LOADING_AD = 1;
    public static int STATE_DOWNLOADING = 2;
    public static int STATE_OPENING_EDITOR = 3;

    /**
     * Launchers are registered as field initializers because the Activity Result API requires
     * registration before the fragment is started.
     */
    public androidx.activity.result.ActivityResultLauncher<Intent> templateLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        onTemplateResult(result);
    });
    public androidx.activity.result.ActivityResultLauncher<Intent> videoMakeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        onVideoMakeResult(result);
    });

    public TemplateFragment() {
    }

    public static TemplateFragment newInstance() {
        TemplateFragment fragment = new TemplateFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Dismisses a dialog.
     *
     * @param dialog The dialog to dismiss.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        // The unused which parameter matches DialogInterface.OnClickListener, so
        // TemplateFragment::dismissDialog can serve as a button callback.
        dialog.dismiss();
    }

    /**
     * Handles the result of the template launcher.
     *
     * @param result The result of the activity.
     */
    private void onTemplateResult(ActivityResult result) {
        // On success the downloaded themes are reloaded so the list reflects them.
        if (Objects.requireNonNull(result) != null && result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            TemplateModel model = data.getParcelableExtra("com.dallavan.KEY_PUT_TEMPLATE");
            reloadThemes();
        }
    }

    /**
     * Handles the result of the video make activity.
     *
     * @param result The result of the activity.
     */
    private void onVideoMakeResult(ActivityResult result) {
        if (Objects.requireNonNull(result) != null && result.getResultCode() == Activity.RESULT_OK) {
            FragmentActivity activity = requireActivity();
            if (activity != null) {
                // Pops two back stack entries, then notifies the host, which the cast requires to
                // be a HomeActivity.
                requireActivity().getSupportFragmentManager().popBackStack();
                requireActivity().getSupportFragmentManager().popBackStack();
                ((HomeActivity) activity).onStudioUpdated();
            }
        }
    }

    /**
     * Callback for when the user watches an ad.
     */
    @Override
    public void onWatchAds() {
        // The reward flag is cleared before showing, so only a reward from this ad counts. If the
        // ad cannot be shown, state returns to idle at once.
        waitingForAd = false;
        state.set(STATE_LOADING_AD);
        boolean result = AdManager.getInstance().showRewardedAd(requireActivity(), this);
        if (!result) {
            GlobalToast.showText(requireContext(),getString(R.string.ads_load_fail));
            state.set(STATE_IDLE);
        }
    }

    /**
     * Loads the templates and themes and sets up the template list.
     */
    @Override
    public void loadData(View view) {
        // themes and downloadedThemes are loaded as two separate lists.
        themes = ThemeManager.loadThemes(requireContext());
        // No network only triggers a warning; templates still load, and handleTemplateClick checks
        // the connection again before downloading.
        if (!MediaShareUtil.isConnected(requireActivity())) {
            GlobalToast.showText(requireContext(), requireActivity().getString(R.string.not_connect_network));
        }
        templates = TemplateFactory.createTemplates(requireContext());
        downloadedThemes = ThemeManager.loadThemes(requireContext());
        permissionHelper = new PermissionHelper(this);
        templateAdapter = new TemplateAdapter(requireContext(), templates);
        templateAdapter.setOnTemplateListener(this);

        // Two-column grid with matching spacing; recyclerView must already be bound by initViews.
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        int spacing = getResources().getDimensionPixelSize(R.dimen._8sdp);
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, spacing, false));
        recyclerView.setAdapter(templateAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.attachFragment(null);
    }

    @Override
    public void onAdFailedToLoad(Object property, int errorMessageId) {
        // A load failure only releases the state lock.
        state.set(STATE_IDLE);
    }

    /**
     * Called when the theme download fails or is cancelled.
     *
     * @param typeDl The downloaded model.
     * @param isCancelDownload Whether the download was cancelled.
     */
    @Override
    public void onDownloadError(BaseModel typeDl, boolean isCancelDownload) {
        ClickGuard.isDoubleClick();
        // The toast is posted to the main thread, and state is freed so the user can tap again.
        requireActivity().runOnUiThread(() -> showDownloadFailure(isCancelDownload));
        state.set(STATE_IDLE);
        Bundle params = new Bundle();
        // Relies on selectedTemplate, which onTemplateClick sets before any download starts.
        params.putString("template_name", selectedTemplate.getMovName());
        Analytics.logEvent("template_download_error", params);
    }

    /**
     * Opens the video maker with the selected media.
     *
     * @param selectedMedia The selected media.
     */
    @Override
    public void onSelectionDone(List<GalleryModel> selectedMedia) {
        Intent intent = new Intent(requireContext(), VideoMakeActivity.class);
        intent.putExtra("com.dallavan.KEY_PUT_TEMPLATE", selectedTemplate);
        intent.putExtra("com.dallavan.KEY_PUT_TYPE_EX", 0);
        // The cast requires an ArrayList; any other List type would throw ClassCastException.
        intent.putParcelableArrayListExtra("com.dallavan.KEY_PUT_GALLERYS", (ArrayList<? extends Parcelable>) selectedMedia);
        videoMakeLauncher.launch(intent);
        requireActivity().overridePendingTransition(R.anim.ac_open_enter, R.anim.ac_open_exit);
        Analytics.logEvent("vmaker_maker_video_template");
    }

    /**
     * Requests the storage permissions and then handles the clicked template.
     *
     * @param template The clicked template.
     */
    @Override
    @SuppressLint("CheckResult")
    public void onTemplateClick(TemplateModel template) {
        // Only one flow at a time: any non-idle state rejects the tap with a wait message.
        if (state.get() != STATE_IDLE) {
            GlobalToast.showResText(requireContext(), R.string.please_wait);
            return;
        }
        String[] permissions;
        // Above Android 10 (API 29) only read access is requested; on 10 and below, write access
        // is requested too.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
        } else {
            permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        }
        // Stored before the asynchronous permission request so the later steps can find the
        // template.
        selectedTemplate = template;
        permissionHelper.request(permissions)
                .subscribe(result -> onPermissionResult(template, result));
    }

    /**
     * Called when the theme download completes.
     *
     * @param typeDl The downloaded model.
     */
    @Override
    public void onDownloadDone(BaseModel typeDl) {
        ClickGuard.isDoubleClick();
        Bundle params = new Bundle();
        params.putString("template_name", selectedTemplate.getMovName());
        // Refreshes only the tapped row, using a payload.
        templateAdapter.notifyItemChanged(templates.indexOf(selectedTemplate), "dw.key.payload.template");
        Analytics.logEvent("template_download_completed", params);
        // After 110 ms the click is replayed. With the file now present and no reward lock,
        // handleTemplateClick opens the editor.
        new Handler().postDelayed(this::resetStateAndRetry, 110L);
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.attachFragment(this);
        handler.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.pause();
    }

    @Override
    public void onAdFailedToShow(String property) {
        GlobalToast.showText(requireContext(), getString(R.string.ads_load_fail));
        // Treated as a cancel, so state returns to idle.
        onCancel();
    }

    /**
     * Handles the result of a permission request.
     *
     * @param template The template that was clicked.
     * @param isGranted Whether the permissions were granted.
     */
    private void onPermissionResult(TemplateModel template, Boolean isGranted) throws Exception {
        // Granted proceeds with the template; otherwise the permission dialog is shown and state
        // stays idle.
        if (isGranted) {
            handleTemplateClick(template);
        } else {
            AdLoader2.showPermissionDialog(requireActivity(), -1, REQUEST_PERMISSION, TemplateFragment::dismissDialog);
        }
    }

    public int getState() {
        return state.get();
    }

    /**
     * Callback for when the user earns a reward.
     */
    @Override
    public void onRewardEarned() {
        // Only marks the reward; the unlock happens in onAdClosed.
        waitingForAd = true;
    }

    /**
     * Refreshes the home fragment.
     */
    public void refreshHomeFragment() {
        // Then hides the banner ad of whichever of three known fragments occupies the home
        // container; any other fragment is left alone.
        templateAdapter.notifyDataSetChanged();
        Fragment frgGallery = requireActivity().getSupportFragmentManager().findFragmentById(R.id.container_home);
        if (frgGallery instanceof GalleryFragment) {
            ((GalleryFragment) frgGallery).hideBannerAd();
        } else if (frgGallery instanceof ReorderFragment) {
            ((ReorderFragment) frgGallery).hideBannerAd();
        } else {
            if (frgGallery instanceof CropFragment) {
                ((CropFragment) frgGallery).hideBannerAd();
            }
        }
    }

    /**
     * Reloads the list of downloaded themes.
     */
    public void reloadThemes() {
        // Cleared and refilled in place, so the list instance stays the same.
        downloadedThemes.clear();
        downloadedThemes.addAll(ThemeManager.loadThemes(requireContext()));
        templateAdapter.notifyDataSetChanged();
    }

    public final void showStorageFullDialog() {
        androidx.appcompat.app.AlertDialog alert = new androidx.appcompat.app.AlertDialog.Builder(requireContext()).create();
        alert.setMessage(getString(R.string.storage_full));
        // -1 is DialogInterface.BUTTON_POSITIVE.
        alert.setButton(-1, getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Downloads a theme that matches the selected template.
     */
    private void downloadMatchingTheme() {
        ThemeModel matchingTheme = null;
        // Themes match the template by equal file path; with no match nothing is downloaded.
        for (ThemeModel theme : themes) {
            if (theme.getPathFile().equals(selectedTemplate.getPathFile())) {
                matchingTheme = theme;
                break;
            }
        }
        if (matchingTheme != null) {
            startThemeDownload(matchingTheme);
        }
    }

    /**
     * Shows a download failure message.
     *
     * @param isCancelDownload Whether the download was cancelled.
     */
    private void showDownloadFailure(boolean isCancelDownload) {
        if (isCancelDownload) {
            GlobalToast.showText(requireContext(),getString(R.string.download_cancel));
        } else {
            GlobalToast.showText(requireContext(),getString(R.string.download_failed));
        }
    }

    /**
     * Opens the gallery for the template, unless storage is almost full.
     */
    public final void openTemplateEditor(TemplateModel template) {
        // At least 512 MB must be free on external storage; below that a dialog is shown and state
        // is not changed.
        if (MediaShareUtil.getExternalAvailableMb() < 512L) {
            showStorageFullDialog();
            return;
        }
        // Taps stay blocked until scheduleIdleState, handed to the gallery fragment, runs and
        // frees state 110 ms later.
        state.set(STATE_OPENING_EDITOR);
        // This fragment is passed as the selection listener, so onSelectionDone receives the
        // picked media.
        replaceFragmentWithAnimation(
                GalleryFragment.newInstanceForTemplateLoaded(4, template, this, this::scheduleIdleState)
                , R.id.container_home);
        Analytics.logEvent("vmaker_maker_video_template_use");
        if (AppConfig.isAdEnabled()) {
            MyApplication.showAdIfAllowed(requireActivity());
        }

    }

    private void setIdleState() {
        state.set(STATE_IDLE);
    }

    private void scheduleIdleState() {
        new Handler().postDelayed(this::setIdleState, 110L);
    }

    /**
     * Resets the state and retries the previous action.
     */
    private void resetStateAndRetry() {
        // State must be idle first, or onTemplateClick would reject the replay.
        state.set(STATE_IDLE);
        onTemplateClick(selectedTemplate);
    }

    /**
     * Retries a pending template.
     */
    private void retryPendingTemplate() {
        state.set(STATE_IDLE);
        onTemplateClick(pendingTemplate);
    }

    /**
     * Starts the download of a theme.
     *
     * @param themeModelDl The theme to download.
     */
    public final void startThemeDownload(ThemeModel themeModelDl) {
        // State is set before the dialog check. If a download dialog is already showing, no second
        // request is queued.
        state.set(STATE_DOWNLOADING);
        if (downloadDialog != null && downloadDialog.isAdded()) {
            return;
        }
        // Queues MSG_DOWNLOAD with ARG_START for DELAY_MS (100 ms). The dialog appears only when
        // the handler dispatches it while a fragment is attached.
        Message msg = handler.obtainMessage(DownloadHandler.MSG_DOWNLOAD, DownloadHandler.ARG_START,
                DownloadHandler.ARG_EXTRA);
        msg.obj = themeModelDl;
        handler.sendMessageDelayed(msg, DownloadHandler.DELAY_MS);
        Bundle params = new Bundle();
        params.putString("template_name", selectedTemplate.getMovName());
        Analytics.logEvent("template_download_clicked", params);
    }

    public final void handleTemplateClick(TemplateModel template) {
        File fileTemplate = new File(template.getPathFile());
        // Purchased users and templates without a reward lock skip the ad; a missing file means
        // downloading first.
        if (MyApplication.isPurchased || !template.isRewardAds()) {
            if (!fileTemplate.exists()) {
                Analytics.logEvent("vmaker_template_download");
                // Downloading needs a network; without one a toast is shown and state stays idle.
                if (!MediaShareUtil.isConnected(requireActivity())) {
                    GlobalToast.showText(requireContext(),getString(R.string.not_connect_network));
                    return;
                }
                ThemeModel themeModelDl = null;
                // Matching uses selectedTemplate, which onTemplateClick set to this same template.
                for (ThemeModel theme : themes) {
                    if (theme.getPathFile().equals(selectedTemplate.getPathFile())) {
                        themeModelDl = theme;
                        break;
                    }
                }
                if (themeModelDl != null) {
                    startThemeDownload(themeModelDl);
                }
            } else {
                openTemplateEditor(template);
            }
        } else {
            // Remembered so onAdClosed can unlock and retry it. The dialog is non-cancelable, so
            // back or outside taps do not dismiss it.
            pendingTemplate = template;
            RewardAdsDialog dialog = RewardAdsDialog.newInstance(template);
            dialog.setRewardListener(this);
            dialog.setCancelable(false);
            dialog.show(requireActivity().getSupportFragmentManager(), RewardAdsDialog.class.getSimpleName());
        }
    }

    @Override
    public void onCancel() {
        // Frees the state lock; onAdFailedToShow and onAdClosed without a reward also end up here.
        state.set(STATE_IDLE);
    }

    /**
     * Shows the download dialog for a queued theme.
     */
    public class DownloadHandler extends PausableHandler {


        public static final int MSG_DOWNLOAD = 4609089;
        public static final int DELAY_MS = 100;
        public static final int ARG_START = 1;
        public static final int ARG_STOP = 2;
        public static final int ARG_EXTRA = 12;

        public TemplateFragment fragment;

        @Override
        public boolean shouldQueue(Message msg) {
            // Returns true for every message, so none is exempt from the base handler's queuing.
            return true;
        }

        @Override
        public final void dispatch(Message msg) {
            if (fragment != null) {
                if (msg.what == MSG_DOWNLOAD) {
                    // Only ARG_START acts. The queued theme in msg.obj becomes a progress dialog
                    // whose listener is the attached fragment, so results arrive in onDownloadDone
                    // or onDownloadError.
                    if (msg.arg1 == ARG_START) {
                        DownloadProgressDialog dialog = DownloadProgressDialog.newInstance((ThemeModel) msg.obj);
                        dialog.setDownloadListener(fragment);
                        dialog.show(fragment.requireActivity().getSupportFragmentManager(),
                                DownloadProgressDialog.class.getSimpleName());
                    }
                }
            }
        }

        public void attachFragment(TemplateFragment fragmentTheme) {
            fragment = fragmentTheme;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_template, container, false);
    }

    @Override
    public void initViews(View view) {
        recyclerView = view.findViewById(R.id.template_rcv);
    }

    @Override
    public void initListeners(View view) {

    }

    @Override
    public void onAdLoaded(Object property) {

    }

    @Override
    public void onAdImpression(Object property) {

    }

    @Override
    public void onAdClosed(Object property) {
        // With a reward earned, the pending template is unlocked. It is then reopened after 110 ms
        // if its file exists, or its theme is downloaded after 100 ms otherwise. Without a reward
        // the flow is cancelled.
        if (waitingForAd) {
            if (pendingTemplate != null) {
                pendingTemplate.setRewardAds(false);
                if (new File(pendingTemplate.getPathFile()).exists()) {
                    templates.indexOf(pendingTemplate);
                    // retryPendingTemplate goes back through onTemplateClick, so the permission
                    // check runs again and the now-unlocked template skips the ad branch.
                    new Handler().postDelayed(() -> retryPendingTemplate(), 110L);
                } else {
                    new Handler().postDelayed(() -> downloadMatchingTheme(), 100L);
                }
                // Redraws the unlocked row.
                templateAdapter.notifyItemChanged(templates.indexOf(pendingTemplate), "dw.key.payload.template");
            }
        } else {
            onCancel();
        }
        // Cleared so the next ad starts without a leftover reward.
        waitingForAd = false;
    }

    @Override
    public void onBuyVip() {
        // Skips the dialog once the fragment is no longer attached.
        if (!isAdded()) {
            return;
        }
        DialogUtils.showVipDialog(requireActivity());
    }
}

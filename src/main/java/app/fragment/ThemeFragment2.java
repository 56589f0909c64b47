/*
 * Shows a horizontal, center-snapping list of themes loaded from ThemeManager and applies a picked
 * theme's file through the PreviewActivity host. A locked theme opens a reward-ad dialog; when the
 * ad closes after a reward, the theme is applied if its file exists and downloaded otherwise. A
 * download is scheduled as a delayed message on a PausableHandler whose dispatch opens the
 * progress dialog; the handler is paused in onPause and reattached and resumed in onResume.
 * selectedPosition and pendingTheme hold the state shared by the dialog, download and ad
 * callbacks.
 */
package app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.vmaker21.activity.PreviewActivity;
import com.dallavan.vmaker21.model.BaseModel;
import com.dallavan.vmaker21.model.ThemeModel;
import com.bstech.slideshow.videomaker.R;

import app.ads2.AdManager;
import app.ads2.BaseAd;
import app.analytics.Analytics;
import app.dialog.DownloadProgressDialog;
import app.dialog.RewardAdsDialog;
import app.media2.DialogUtils;
import app.media2.GlobalToast;
import app.media2.PausableHandler;
import app.media2.ThemeManager;
import app.ui.base.BaseFragment;
import adapters.ThemeAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import androidx.annotation.NonNull;
import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the theme adapter's listener, the download dialog's listener, the ad listener and the
 * reward dialog's listener, so all of those results come back here.
 */
public class ThemeFragment2 extends BaseFragment implements ThemeAdapter.OnThemeListener, DownloadProgressDialog.DownloadDialogListener, BaseAd.AdListener, RewardAdsDialog.RewardAdsListener {
    public final String TAG = ThemeFragment2.class.getSimpleName();
    public RecyclerView themeList;
    public ThemeAdapter themeAdapter;
    public List<ThemeModel> themes = new ArrayList<>();
    /**
     * Index into themes used by the download callbacks; onThemeLocked and startDownload set it,
     * and onDownloadDone, onDownloadError and onCancel update the entry at this index, not the
     * model they receive.
     */
    public int selectedPosition = 0;
    /**
     * Set by onRewardEarned; onAdClosed reads it to choose between unlocking pendingTheme and
     * cancelling, then clears it.
     */
    public boolean waitingForAd = false;
    /**
     * Theme kept from onThemeLocked so the ad callbacks can unlock, apply or download it later.
     */
    public ThemeModel pendingTheme;
    /**
     * Set while a rewarded ad is being shown; cleared on failure right away or after delays of 500
     * ms or 2 s.
     */
    public AtomicBoolean loading = new AtomicBoolean(false);
    public com.github.rubensousa.gravitysnaphelper.GravitySnapHelper snapHelper;
    public ThemeMessageHandler messageHandler = new ThemeMessageHandler();
    /**
     * Maps each download message to its theme; startDownload fills it and onDestroy empties it.
     */
    public HashMap<Message, ThemeModel> pendingMessages = new HashMap<>();

    public class ThemeMessageHandler extends PausableHandler {
        /**
         * startDownload passes literals equal to ARG_START, DOWNLOAD_ARG and DELAY_MS rather than
         * naming these constants.
         */
        public static final int MSG_DOWNLOAD = 4609089;
        public static final int ARG_START = 1;
        public static final int ARG_END = 2;
        public static final int DELAY_MS = 100;
        public static final int DOWNLOAD_ARG = 12;
        public ThemeFragment2 fragment;

        @Override
        public final void dispatch(Message msg) {
            // Only MSG_DOWNLOAD with arg1 of 1 opens the dialog. After onDestroy clears the fragment, a
            // message that arrives is dropped.
            if (this.fragment != null && msg.what == MSG_DOWNLOAD && msg.arg1 == 1) {
                ((PreviewActivity) this.fragment.requireActivity()).pausePlaybackIfPlaying();
                DownloadProgressDialog dialog = DownloadProgressDialog.newInstance((ThemeModel) msg.obj);
                // The fragment gets the download results, so onDownloadDone, onDownloadError and
                // onCancel run when the dialog finishes.
                dialog.setDownloadListener(this.fragment);
                dialog.show(ThemeFragment2.this.requireActivity().getSupportFragmentManager(), DownloadProgressDialog.class.getSimpleName());
            }
        }

        @Override
        public boolean shouldQueue(Message message) {
            // Answers true for every message.
            return true;
        }

        public void setFragment(ThemeFragment2 fragmentTheme) {
            this.fragment = fragmentTheme;
        }
    }

    @Override
    public void initViews(View view) {
    }

    @Override
    public void initListeners(View view) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theme, container, false);
    }

    public static ThemeFragment2 newInstance() {
        ThemeFragment2 fragment = new ThemeFragment2();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void loadData(View view) {
        // Appends to the list, so repeated calls would duplicate entries; reloadThemes clears it
        // first.
        this.themes.addAll(ThemeManager.loadThemes(requireContext()));
        this.themeList = view.findViewById(R.id.rcv_theme);
        this.themeAdapter = new ThemeAdapter(requireActivity(), this.themes, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        this.themeList.setLayoutManager(layoutManager);
        this.themeList.setAdapter(this.themeAdapter);
        // Center gravity snaps the nearest item to the middle; onThemeSelected and startDownload
        // scroll through this helper.
        this.snapHelper = new com.github.rubensousa.gravitysnaphelper.GravitySnapHelper(android.view.Gravity.CENTER);
        this.snapHelper.attachToRecyclerView(this.themeList);
        RecyclerView.OnItemTouchListener _onItemTouchListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }

            // Swallow secondary-pointer (multi-touch) presses on the theme list
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                return (e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            }
        };
        this.themeList.addOnItemTouchListener(_onItemTouchListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler is detached here and reattached in onResume. onPause pauses it and onResume resumes it.
        this.messageHandler.setFragment(null);
        this.pendingMessages.clear();
    }

    @Override
    public void onDownloadDone(BaseModel themeModel) {
        // Status 8 is set on the entry at selectedPosition, then that item is redrawn and its file
        // is applied through the host activity.
        this.themes.get(this.selectedPosition).setStatus(8);
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> refreshSelectedItem());
        }
        this.themeAdapter.setLoading(false);
        // Posts a plain string event on the default EventBus for subscribers that match on it.
        EventBus.getDefault().post("update_theme_rewards");
        this.themeAdapter.notifyItemChanged(this.selectedPosition);
        ((PreviewActivity) requireActivity()).applyMovieJson(((ThemeModel) themeModel).getPathFile());
    }

    @Override
    public void onDownloadError(BaseModel t, boolean isCancel) {
        if (getActivity() != null) {
            ThemeFragment2.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ThemeModel) ThemeFragment2.this.themes.get(ThemeFragment2.this.selectedPosition)).setStatus(0);
                    ThemeFragment2.this.themeAdapter.notifyItemChanged(ThemeFragment2.this.selectedPosition);
                    ThemeFragment2.this.themeAdapter.setLoading(false);
                    if (isCancel) {
                        GlobalToast.showResText(ThemeFragment2.this.requireContext(), R.string.download_cancel);
                    } else {
                        GlobalToast.showResText(ThemeFragment2.this.requireContext(), R.string.download_failed);
                    }
                }
            });
        }
    }

    @Override
    public void onCancel() {
        // Runs on the UI thread and sets the selected theme back to status 0 with loading off; it
        // is also used by the ad paths to roll back.
        ThemeFragment2.this.requireActivity().runOnUiThread(() -> resetSelectedThemeProgress());
    }

    public boolean isLoading() {
        return this.loading.get();
    }

    @Override
    public void onThemeSelected(ThemeModel themeModel, int position) {
        // Position 0 passes an empty path instead of the model's file; every other position passes
        // getPathFile.
        if (position == 0) {
            ((PreviewActivity) requireActivity()).applyMovieJson("");
        } else {
            ((PreviewActivity) requireActivity()).applyMovieJson(themeModel.getPathFile());
        }
        this.snapHelper.smoothScrollToPosition(position);
        Analytics.logEvent("vmaker_use_theme");
    }

    @Override
    public void onThemeLocked(ThemeModel themeModel, int position) {
        // Stores the position and theme for the ad callbacks; the dialog is not cancelable, so it
        // closes only through its reward listener actions.
        this.selectedPosition = position;
        this.pendingTheme = themeModel;
        RewardAdsDialog dialog = RewardAdsDialog.newInstance(themeModel);
        dialog.setRewardListener(this);
        dialog.setCancelable(false);
        dialog.show(requireActivity().getSupportFragmentManager(), RewardAdsDialog.class.getSimpleName());
        ((PreviewActivity) requireActivity()).pausePlaybackIfPlaying();
    }

    @Override
    public void onThemeNeedsDownload(ThemeModel themeModel, int position) {
        startDownload(themeModel, position);
    }

    public final void startDownload(ThemeModel theme, int position) {
        // Scrolls and records the position; the message carries the theme in obj and is dispatched
        // after 100 ms, opening the download dialog if the handler has a fragment.
        this.snapHelper.smoothScrollToPosition(position);
        this.selectedPosition = position;
        Message msg = this.messageHandler.obtainMessage(ThemeMessageHandler.MSG_DOWNLOAD, 1, 12);
        msg.obj = theme;
        this.pendingMessages.put(msg, theme);
        this.messageHandler.sendMessageDelayed(msg, 100);
    }

    private void refreshSelectedItem() {
        this.themeAdapter.setSelectedPosition(this.selectedPosition);
    }

    private void clearLoadingState() {
        this.loading.set(false);
    }

    private void applyThemeAtPosition(int position) {
        onThemeSelected(this.pendingTheme, position);
    }

    private void startDownloadSelected() {
        startDownload(this.pendingTheme, this.selectedPosition);
    }

    @Override
    public void onWatchAds() {
        // If showRewardedAd reports failure, a toast is shown and the selection, adapter loading
        // and loading flag are all reset.
        this.waitingForAd = false;
        this.loading.set(true);
        if (!AdManager.getInstance().showRewardedAd(requireActivity(), this)) {
            GlobalToast.showText(requireContext(), getString(R.string.ads_load_fail));
            onCancel();
            this.themeAdapter.setLoading(false);
            this.loading.set(false);
        }
    }

    @Override
    public void onRewardEarned() {
        // Only flags the reward; the unlock itself waits for onAdClosed.
        this.waitingForAd = true;
    }

    @Override
    public void onBuyVip() {
        // Skips when detached, since onCancel and the VIP dialog need the activity.
        if (!isAdded()) {
            return;
        }
        onCancel();
        DialogUtils.showVipDialog(requireActivity());
    }

    public void refreshAdapter() {
        this.themeAdapter.notifyDataSetChanged();
    }

    public void reloadThemes() {
        List<ThemeModel> list = this.themes;
        // themes is created non-null at construction, so the list is cleared and refilled and the
        // whole adapter is redrawn.
        if (list != null) {
            list.clear();
            this.themes.addAll(ThemeManager.loadThemes(requireContext()));
            this.themeAdapter.notifyDataSetChanged();
        }
    }

    public void setLoading(boolean loading) {
        // The adapter exists only after loadData, so earlier calls do nothing.
        if (this.themeAdapter != null) {
            this.themeAdapter.setLoading(loading);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches the fragment that onDestroy cleared, before resuming message delivery.
        this.messageHandler.setFragment(this);
        this.messageHandler.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.messageHandler.pause();
    }

    @Override
    public void onAdClosed(Object ad) {
        // The loading flag is cleared 2 s later whatever the outcome.
        new Handler().postDelayed(() -> clearLoadingState(), 2000);
        // For example, after a reward for a theme whose file exists, its reward flag is cleared,
        // its status is set to 8, it is selected, and it is applied 110 ms later; without the
        // file, a download of pendingTheme at selectedPosition starts after 100 ms. Without a
        // reward, the selection is rolled back.
        if (this.waitingForAd) {
            ThemeModel themeModel = this.pendingTheme;
            if (themeModel != null) {
                themeModel.setRewardAds(false);
                this.themeAdapter.notifyItemChanged(this.themes.indexOf(this.pendingTheme));
                if (new File(this.pendingTheme.getPathFile()).exists()) {
                    this.pendingTheme.setStatus(8);
                    int pos = this.themes.indexOf(this.pendingTheme);
                    new Handler().postDelayed(() -> applyThemeAtPosition(pos), 110);
                    this.themeAdapter.setSelectedPosition(pos);
                } else {
                    new Handler().postDelayed(() -> startDownloadSelected(), 100);
                }
            }
        } else {
            onCancel();
        }
        this.waitingForAd = false;
        this.themeAdapter.setLoading(false);
    }

    @Override
    public void onAdLoaded(Object t) {
    }

    @Override
    public void onAdFailedToLoad(Object t, int errorCode) {
        // After a failed load, the loading flag and the adapter's loading state are cleared 500 ms
        // later.
        new Handler().postDelayed(() -> clearLoadingFlag(), 500);
    }

    private void clearLoadingFlag() {
        this.loading.set(false);
        this.themeAdapter.setLoading(false);
    }

    @Override
    public void onAdFailedToShow(String errorCode) {
        // A failed show rolls back at once, with a toast, the loading flag cleared and the
        // selection reset through onCancel.
        GlobalToast.showText(requireContext(), getString(R.string.ads_load_fail));
        this.loading.set(false);
        onCancel();
    }

    @Override
    public void onAdImpression(Object t) {
    }

    private void resetSelectedThemeProgress() {
        // Uses selectedPosition, so it resets whichever theme was last locked or downloaded.
        this.themes.get(this.selectedPosition).setStatus(0);
        this.themeAdapter.setLoading(false);
    }
}

/*
 * Shows the available video frames in a horizontal, center-snapping list and applies the chosen
 * one to the hosting PreviewActivity. A free frame applies at once through onFrameSelected, while
 * a locked one opens RewardAdsDialog and is unlocked in onAdClosed if the rewarded ad was watched
 * to its reward. A frame that needs downloading goes through applyThemeDelayed, which posts a
 * message to ThemeHandler; the handler opens DownloadProgressDialog, whose result comes back to
 * onDownloadDone or onDownloadError. selectedPosition and pendingTheme carry the chosen frame
 * across these dialog and ad callbacks.
 */
package app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.vmaker21.activity.PreviewActivity;
import com.dallavan.vmaker21.model.BaseModel;
import com.dallavan.vmaker21.model.FrameModel;
import com.dallavan.vmaker21.utils.FrameHolder;
import com.bstech.slideshow.videomaker.R;

import app.ads2.AdManager;
import app.ads2.BaseAd;
import app.analytics.Analytics;
import app.dialog.DownloadProgressDialog;
import app.dialog.RewardAdsDialog;
import app.media2.DialogUtils;
import app.media2.GlobalToast;
import app.media2.PausableHandler;
import tasks.BackgroundTask;
import app.ui.base.BaseFragment;

import adapters.FrameAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import org.greenrobot.eventbus.EventBus;

public class ThemeFragment extends BaseFragment implements FrameAdapter.FrameListener, RewardAdsDialog.RewardAdsListener, DownloadProgressDialog.DownloadDialogListener, BaseAd.AdListener {
    public final String tag = ThemeFragment.class.getSimpleName();
    public List<FrameModel> themes;
    public RecyclerView themeRecycler;
    public FrameAdapter themeAdapter;
    public com.github.rubensousa.gravitysnaphelper.GravitySnapHelper snapHelper;
    public int selectedPosition = 0;
    /**
     * Set by onRewardEarned and read in onAdClosed, so only an ad watched as far as the reward
     * unlocks the frame. It is cleared when a new ad starts and at the end of every close.
     */
    public boolean waitingForAd = false;
    public ThemeHandler handler = new ThemeHandler();
    public HashMap<Message, FrameModel> pendingMessages = new HashMap<>();
    /**
     * True from the moment a rewarded ad is requested until a show failure, a load failure (after
     * 500 ms) or a close (after 2000 ms) resets it; isAdLoading exposes it.
     */
    public AtomicBoolean adLoading = new AtomicBoolean(false);
    /**
     * Frame waiting on the rewarded ad. It is set in onVipRequested and used by onAdClosed,
     * applyThemeAt and scheduleApply.
     */
    public FrameModel pendingTheme;

    private void showDownloadError(boolean cancel) {
        // Redraws the row of the frame that was being downloaded, then uses the toast to tell a
        // cancel apart from a failure.
        themeAdapter.notifyItemChanged(selectedPosition);
        if (cancel) {
            GlobalToast.showResText(requireContext(), R.string.download_cancel);
        } else {
            GlobalToast.showResText(requireContext(), R.string.download_failed);
        }
    }

    public static ThemeFragment newInstance() {
        ThemeFragment fragment = new ThemeFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theme, container, false);
    }

    @Override
    public void initViews(View contentView) {
    }

    @Override
    public void initListeners(View contentView) {
    }

    private Void loadThemes() throws Exception {
        // Fills FrameHolder's list as a side effect and returns nothing; onSuccess reads the
        // frames afterwards through getFramesCopy.
        FrameHolder.getInstance(requireContext()).loadFrames();
        return null;
    }

    public void refreshAdapter() {
        themeAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadData(View contentView) {
        themes = new ArrayList<>();
        themeRecycler = contentView.findViewById(R.id.rcv_theme);
        themeAdapter = new FrameAdapter(requireActivity(), themes, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        themeRecycler.setLayoutManager(layoutManager);
        themeRecycler.setAdapter(themeAdapter);
        snapHelper = new com.github.rubensousa.gravitysnaphelper.GravitySnapHelper(Gravity.CENTER);
        snapHelper.attachToRecyclerView(themeRecycler);
        // Loads in the background only when the holder's list exists and is empty. A null list
        // falls to the else branch and reads getFramesCopy directly, as does a list that is
        // already filled.
        if (FrameHolder.getInstance(requireContext()).getFrameList() != null && FrameHolder.getInstance(requireContext()).getFrameList().size() <= 0) {
            // Load frames in the background
            new BackgroundTask()
                    .execute(this::loadThemes, new BackgroundTask.BackgroundTaskCallback<Void>() {
                        @Override
                        public void onError(Exception error) {

                        }

                        @Override
                        public void onSuccess(Void data) {

                            // This calls requireContext, so it returns early if the fragment is
                            // no longer attached when the load finishes.
                            if (!isAdded()) {
                                return;
                            }
                            updateThemes(FrameHolder.getInstance(requireContext()).getFramesCopy());
                        }
                    });
        } else {
            updateThemes(FrameHolder.getInstance(requireContext()).getFramesCopy());
        }

        // Intercepting the second finger hands the rest of that gesture to this listener's
        // onTouchEvent, which ignores it, so a two-finger touch neither scrolls the list nor taps
        // a frame.
        RecyclerView.OnItemTouchListener multitouchInterceptor =
                new RecyclerView.OnItemTouchListener() {
                    @Override
                    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                        // ACTION_MASK strips the pointer index bits, so a second finger matches
                        // ACTION_POINTER_DOWN whichever pointer it is.
                        int action = e.getAction() & MotionEvent.ACTION_MASK;
                        // Reject multi-touch
                        return action == MotionEvent.ACTION_POINTER_DOWN;
                    }

                    @Override
                    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                        // no-op
                    }

                    @Override
                    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

                    }
                };
        themeRecycler.addOnItemTouchListener(multitouchInterceptor);
    }

    public void refreshThemes() {
        // themes is null until loadData runs, so a call before that does nothing. Unlike
        // updateThemes, this reads getFrameList rather than getFramesCopy.
        if (themes != null) {
            themes.clear();
            themes.addAll(FrameHolder.getInstance(requireContext()).getFrameList());
            themeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onWatchAds() {
        waitingForAd = false;
        adLoading.set(true);

        // showRewardedAd reports whether an ad could be shown. When it could not, the flag set
        // just above is put back at once.
        boolean shown = AdManager.getInstance().showRewardedAd(requireActivity(), this);
        if (!shown) {
            GlobalToast.showText(requireContext(), getString(R.string.ads_load_fail));
            onCancel();
            adLoading.set(false);
        }
    }

    @Override
    public void onBuyVip() {
        // This callback can arrive after the fragment is detached, and requireActivity below would
        // throw then.
        if (!isAdded()) {
            return;
        }
        onCancel();
        DialogUtils.showVipDialog(requireActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the handler's fragment reference makes dispatch drop any message that still
        // arrives.
        handler.attach(null);
        pendingMessages.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The handler is paused whenever the fragment leaves the resumed state; shouldQueue
        // answers true for every message.
        handler.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // attach comes before resume, so any message dispatched after resuming finds fragment set
        // rather than being dropped by dispatch's null check.
        handler.attach(this);
        handler.resume();
    }

    @Override
    public void onDownloadDone(BaseModel model) {
        EventBus.getDefault().post("update_theme_rewards");
        // Redraws the previously selected row and the newly selected one so the selection moves
        // from one to the other, then applies the downloaded frame.
        int currSelected = themeAdapter.getSelectedPosition();
        themeAdapter.notifyItemChanged(currSelected);
        themeAdapter.setSelectedPosition(selectedPosition);
        themeAdapter.notifyItemChanged(selectedPosition);
        ((PreviewActivity) requireActivity()).applyFrame((FrameModel) model);
    }

    @Override
    public void onDownloadError(BaseModel model, boolean cancel) {
        if (getActivity() != null) {
            // Moves to the UI thread before touching the adapter and showing a toast, so this
            // callback may come from another thread; a detached fragment skips it.
            getActivity().runOnUiThread(() -> showDownloadError(cancel));
        }
    }

    @Override
    public void onCancel() {
        requireActivity().runOnUiThread(() -> {
        });
    }

    @Override
    public void onFrameSelected(FrameModel theme, int position) {
        snapHelper.smoothScrollToPosition(position);
        // The first entry applies null instead of its model.
        if (position == 0) {
            ((PreviewActivity) requireActivity()).applyFrame(null);
        } else {
            ((PreviewActivity) requireActivity()).applyFrame(theme);
        }
        Analytics.logEvent("vmaker_use_frame");
    }

    @Override
    public void onVipRequested(FrameModel theme, int position) {
        // Row and frame are stored before the dialog opens because onAdClosed, which runs after
        // the ad, needs both. The dialog cannot be dismissed by back or outside taps, and playback
        // pauses while it shows.
        selectedPosition = position;
        pendingTheme = theme;
        RewardAdsDialog dialog = RewardAdsDialog.newInstance(theme);
        dialog.setRewardListener(this);
        dialog.setCancelable(false);
        dialog.show(requireActivity().getSupportFragmentManager(), RewardAdsDialog.class.getSimpleName());
        ((PreviewActivity) requireActivity()).pausePlaybackIfPlaying();
    }

    @Override
    public void onDownloadRequested(FrameModel theme, int position) {

        applyThemeDelayed(theme, position);
    }

    public final void applyThemeDelayed(FrameModel theme, int position) {

        snapHelper.smoothScrollToPosition(position);
        selectedPosition = position;

        // dispatch reads the what value, arg1 ARG_SHOW to open the download dialog, and obj for
        // the frame. The message runs DELAY_MS, 100 ms, after the scroll starts.
        Message msg = handler.obtainMessage(ThemeHandler.MSG_APPLY, ThemeHandler.ARG_SHOW, ThemeHandler.FLAG_DOWNLOAD);
        msg.obj = theme;
        pendingMessages.put(msg, theme);
        handler.sendMessageDelayed(msg, ThemeHandler.DELAY_MS);
    }

    @Override
    public void onRewardEarned() {
        // User earned reward, but wait for ad to be fully closed
        waitingForAd = true;
    }

    @Override
    public void onAdFailedToLoad(Object ad, int errorCode) {
        // Reset loading state when ad fails to load
        new Handler().postDelayed(this::resetAdLoading, 500);
    }

    @Override
    public void onAdFailedToShow(String error) {
        // Show error
        GlobalToast.showText(requireContext(), getString(R.string.ads_load_fail));
        adLoading.set(false);
        onCancel();
    }

    @Override
    public void onAdClosed(Object ad) {
        // adLoading stays true for 2000 ms after the close, so isAdLoading still reports true
        // while the unlock below runs.
        new Handler().postDelayed(this::resetLoading, 2000);

        if (waitingForAd) {
            // User watched ad successfully, apply theme
            if (pendingTheme != null) {
                // unlock + refresh UI
                pendingTheme.isVip = false;
                // The frame is unlocked on the model object itself, and indexOf finds its row by
                // that same object for the redraw.
                themeAdapter.notifyItemChanged(themes.indexOf(pendingTheme));

                //  check if file already exists
                File file = new File(pendingTheme.storagePath);
                // A frame already on disk skips the download dialog: it is marked selected now and
                // applied as a plain selection after 110 ms. Otherwise scheduleApply runs after
                // 100 ms and sends the frame through applyThemeDelayed at the selectedPosition
                // stored by onVipRequested, and the handler's own 100 ms brings the dialog to
                // about 200 ms after the close.
                if (file.exists()) {

                    int index = themes.indexOf(pendingTheme);
                    new Handler().postDelayed(() -> applyThemeAt(index), 110);
                    themeAdapter.setSelectedPosition(index);
                } else {

                    new Handler().postDelayed(this::scheduleApply, 100);
                }
            }
        } else {
            // User closed ad early, cancel
            onCancel();
        }
        waitingForAd = false;
    }

    // Helper methods for clean lambda usage
    private void resetLoading() {
        adLoading.set(false);
    }

    /**
     * Uses pendingTheme as it is when the delayed call runs, together with the index captured in
     * onAdClosed.
     */
    private void applyThemeAt(int index) {
        onFrameSelected(pendingTheme, index);
    }

    private void scheduleApply() {
        applyThemeDelayed(pendingTheme, selectedPosition);
    }

    @Override
    public void onAdImpression(Object ad) {
    }

    @Override
    public void onAdLoaded(Object ad) {
    }


    public final void updateThemes(List<FrameModel> list) {
        themes.clear();
        themes.addAll(list);
        themeAdapter.notifyDataSetChanged();
    }

    private void resetAdLoading() {
        adLoading.set(false);
    }

    public boolean isAdLoading() {
        return adLoading.get();
    }

    /**
     * Runs the delayed apply messages on behalf of the fragment held in fragment, which attach
     * sets and clears.
     */
    public class ThemeHandler extends PausableHandler {
        /**
         * The what value for apply messages; dispatch ignores any other.
         */
        public static final int MSG_APPLY = 4609089;
        public static final int ARG_SHOW = 1;
        public static final int ARG_HIDE = 2;
        public static final int FLAG_DOWNLOAD = 0xC;
        public static final int DELAY_MS = 100;
        public ThemeFragment fragment;

        @Override
        public boolean shouldQueue(Message msg) {
            return true;
        }

        @Override
        public final void dispatch(Message msg) {
            // fragment is null before the first onResume and after onDestroy, and messages do
            // nothing then.
            if (fragment == null) return;
            if (msg.what == MSG_APPLY) {
                if (msg.arg1 == ARG_SHOW) {
                    ((PreviewActivity) fragment.requireActivity()).pausePlaybackIfPlaying();
                    DownloadProgressDialog dialog = DownloadProgressDialog.newInstance((FrameModel) msg.obj);
                    dialog.setDownloadListener(fragment);
                    dialog.show(ThemeFragment.this.requireActivity().getSupportFragmentManager(), DownloadProgressDialog.class.getSimpleName());
                }
            }
        }

        public void attach(ThemeFragment f) {
            fragment = f;
        }
    }
}

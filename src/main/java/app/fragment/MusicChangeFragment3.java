/*
 * Lists songs and lets the user pick one to trim, filling the list from one of two sources chosen
 * by tabType. When tabType is 1, MusicLoader runs on an RxJava io thread. For other tabs, the list
 * cached in MyApplication.musicModels is used, or MusicLoader2 fills that cache if it is empty.
 * onMusicClick sends taps either to previewMusic or to playOrDownload, and both open or update a
 * MusicCutFragment2 in music_change_container. A missing file is downloaded, after a rewarded ad
 * when the user has not purchased and the song needs one. Downloads pass through a PausableHandler
 * that is paused in onPause, resumed in onResume and has its fragment cleared in onDestroy.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.model.BaseModel;
import com.dallavan.vmaker21.model.MusicModel;
import com.bstech.slideshow.videomaker.R;

import tasks.BackgroundTask;

import app.dialog.DownloadProgressDialog;
import app.dialog.RewardAdsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ads2.AdManager;
import app.ads2.BaseAd;

import app.ui.base.BaseFragment;

import app.callback.MusicListCallback;

import app.model.MusicAlbum;

import adapters.MusicChangeAdapter;

import app.media2.DialogUtils;
import app.media2.GlobalToast;
import app.media2.MusicLoader;
import app.media2.MusicLoader2;
import app.media2.PausableHandler;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The fragment is itself the listener for the download dialog, the reward dialog and the rewarded
 * ad, so those callbacks all act on its fields.
 */
public class MusicChangeFragment3 extends BaseFragment implements View.OnClickListener,
        MusicListCallback, DownloadProgressDialog.DownloadDialogListener, RewardAdsDialog.RewardAdsListener ,
        BaseAd.AdListener {
    public List<MusicModel> musicList;
    public MusicChangeAdapter musicAdapter;
    public RecyclerView recyclerView;
    public String tag = MusicChangeFragment3.class.getSimpleName();
    public View loadingView;
    public TextView pleaseWaitText;
    public TextView noFileText;
    /**
     * A value of 1 selects local loading and preview on tap, and any other value selects the
     * cached list with play-or-download.
     */
    public int tabType = 1;
    /**
     * The handler starts with no fragment, and onResume attaches one, so dispatch ignores messages
     * until the fragment has resumed.
     */
    public MusicMessageHandler handler = new MusicMessageHandler();
    public int pendingPosition = 0;
    public boolean waitingDownload;
    /**
     * showDownloadDialog sets this and pendingPosition, and onAdClosed reads it to start the
     * download once the ad has been rewarded.
     */
    public MusicModel pendingModel;
    public MusicCutFragment2.MusicCutListener musicCutListener;
    public Disposable disposable;
    public MusicChangeAdapter.MusicSelectListener musicListener;
    public RecyclerView.OnItemTouchListener multiTouchBlocker;
    public RecyclerView.OnItemTouchListener touchBlocker;
    /**
     * onMusicCut reports the chosen song and amplitude result here, so this must be set before a
     * cut finishes.
     */
    public MusicSelectListener callback;

    public void setCallback(MusicSelectListener callback) {
        this.callback = callback;
    }

    public class MusicMessageHandler extends PausableHandler {
        public static final int MSG_DOWNLOAD = 4609089;
        public static final int MSG_ARG2 = 12;
        public static final int ARG_READY = 1;
        public static final int ARG_DONE = 2;
        public static final int DELAY_SAVING = 100;
        public MusicChangeFragment3 fragment;

        public void setFragment(MusicChangeFragment3 fragmentTheme) {
            fragment = fragmentTheme;
        }

        @Override
        public boolean shouldQueue(Message message) {
            // Every message is reported as queueable, so PausableHandler's queuing while paused
            // applies to all of them.
            return true;
        }

        @Override
        public final void dispatch(Message msg) {
            // fragment is null after onDestroy, so messages arriving after that are dropped.
            if (fragment == null) return;
            if (msg.what == MSG_DOWNLOAD) {
                // Only a download message with ARG_READY opens the dialog, and any other what or
                // arg1 value does nothing.
                if (msg.arg1 == ARG_READY) {
                    // scheduleDownload puts the MusicModel in obj, which is cast here to
                    // BaseModel.
                    DownloadProgressDialog downloadProgressDialog = DownloadProgressDialog.newInstance((BaseModel) msg.obj);
                    // The dialog reports back through onDownloadDone and onDownloadError on the
                    // attached fragment.
                    downloadProgressDialog.setDownloadListener(fragment);
                    // requireActivity() resolves to the enclosing MusicChangeFragment3, because
                    // the inner handler has no such method of its own.
                    downloadProgressDialog.show(requireActivity().getSupportFragmentManager(), DownloadProgressDialog.class.getSimpleName());
                }
            }
        }
    }

    public interface MusicSelectListener {
        void onMusicSelected(MusicModel musicModel, com.btech.amplituda.AmplitudaResult<String> output);
    }

    private List loadMusicList() throws Exception {
        // fromCallable runs this on the io scheduler, and any exception goes to onMusicLoadFailed
        // instead of the success path.
        return MusicLoader.loadSongs(requireActivity());
    }

    private void onMusicLoadFailed(Throwable error) {
        // The error is not inspected, and any failure ends in the empty-list state.
        loadingView.setVisibility(View.GONE);
        pleaseWaitText.setVisibility(View.GONE);
        noFileText.setVisibility(View.VISIBLE);
    }

    public static MusicChangeFragment3 newInstance(MusicSelectListener callback,
                                                   MusicCutFragment2.MusicCutListener musicCutListener,
                                                   MusicChangeAdapter.MusicSelectListener
                                                           musicListener,
                                                   int tabType) {
        // The arguments Bundle stays empty, and the listeners and tabType live only in fields set
        // here.
        Bundle args = new Bundle();
        MusicChangeFragment3 fragment = new MusicChangeFragment3();
        fragment.callback = callback;
        fragment.musicCutListener = musicCutListener;
        fragment.musicListener = musicListener;
        fragment.tabType = tabType;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A value of -1 means no row is selected, and previewMusic compares taps against this to
     * ignore a repeat tap on the same row.
     */
    public int selectedPosition = -1;


    @Override
    public void initListeners(View view) {
    }

    @Override
    public void initViews(View view) {
        loadingView = view.findViewById(R.id.avi);
        pleaseWaitText = view.findViewById(R.id.tv_please);
        noFileText = view.findViewById(R.id.tv_no_file);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    @Override
    public void onMusicListLoaded(List<MusicModel> ts) {
        loadingView.setVisibility(View.GONE);
        pleaseWaitText.setVisibility(View.GONE);
        // The existing list is cleared and refilled rather than replaced, so the object given to
        // the adapter's constructor in loadData stays the one this field refers to.
        if (musicList != null) {
            musicList.clear();
        } else {
            musicList = new ArrayList<>();
        }
        musicList.addAll(ts);
        // The adapter's own collection is refreshed separately from musicList before notifying.
        musicAdapter.getAllMusic().clear();
        musicAdapter.getAllMusic().addAll(ts);
        musicAdapter.notifyDataSetChanged();
        // An empty result shows the no-file text, and any song hides it.
        if (ts.size() > 0) {
            noFileText.setVisibility(View.INVISIBLE);
        } else {
            noFileText.setVisibility(View.VISIBLE);
        }
        // The adapter is attached only here, so the RecyclerView has no adapter until the first
        // load completes.
        recyclerView.setAdapter(musicAdapter);
    }


    @Override
    public void loadData(View view) {
        musicList = new ArrayList<>();
        recyclerView = view.findViewById(R.id.rcv_music_change);
        // The adapter receives the musicListener passed to newInstance, along with the still-empty
        // musicList.
        musicAdapter = new MusicChangeAdapter(requireContext(), musicList, musicListener);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Any scroll state change hides the soft keyboard, for example after typing a
                // search key.
                InputMethodManager inputManager = (InputMethodManager) requireContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(requireView().getWindowToken(), 0);
            }
        });

        multiTouchBlocker = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // The masked action equals ACTION_POINTER_DOWN only when a second finger lands,
                // and intercepting it keeps rows from seeing multi-touch.
                return (e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN; //prevent multi touch
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            }
        };

        touchBlocker = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Returning true takes every touch away from the rows while this listener is
                // attached.
                return true;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {}
        };

        recyclerView.addOnItemTouchListener(multiTouchBlocker);

        // The RxJava subscription runs only for tab 1, and other tabs read or fill the shared
        // cache.
        if (tabType == 1) {
            // The subscription is kept in disposable so onDestroy can dispose it if the fragment goes
            // away before loading finishes.
            disposable = Observable.fromCallable(this::loadMusicList)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onMusicListLoaded, this::onMusicLoadFailed);
        } else {
            // MyApplication.musicModels is shared app-wide, so a non-empty cache is shown without
            // reloading.
            List<MusicModel> list = MyApplication.musicModels;
            if (list != null && list.size() > 0){
                onMusicListLoaded(MyApplication.musicModels);
            }else{
                new BackgroundTask().execute(
                        new MusicLoader2(requireContext()),
                        new BackgroundTask.BackgroundTaskCallback<List<MusicModel>>() {
                            @Override
                            public void onError(Exception ex) {
                                onMusicLoadFailed(ex);
                            }

                            @Override
                            public void onSuccess(List<MusicModel> result) {
                                // The result is cached before it is displayed, so later non-tab-1
                                // fragments reuse it.
                                MyApplication.musicModels = result;
                                onMusicListLoaded(result);
                            }
                        });
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_change_songs, container, false);
    }

    public void refreshAdapter() {
        musicAdapter.notifyDataSetChanged();
    }


    public final void scheduleDownload(MusicModel musicModel) {
        // The message arguments are what MSG_DOWNLOAD, arg1 ARG_READY, arg2 MSG_ARG2 and obj the
        // model, but dispatch reads only what, arg1 and obj.
        Message message = handler.obtainMessage(MusicMessageHandler.MSG_DOWNLOAD, MusicMessageHandler.ARG_READY,
                MusicMessageHandler.MSG_ARG2, musicModel);
        // The dialog appears DELAY_SAVING (100) ms later, and only if a fragment is attached to
        // the handler by then.
        handler.sendMessageDelayed(message, MusicMessageHandler.DELAY_SAVING);
    }


    public int searchMusic(String key) {
        // The selection is cleared so the same row can be previewed again after filtering, and the
        // count is musicList's size once filter has run.
        selectedPosition = -1;
        musicAdapter.filter(key);
        return musicList.size();
    }

    public final void playOrDownload(MusicModel musicModel, int position) {
        // Position -1 only clears the selection.
        if (position == -1) {
            selectedPosition = -1;
            return;
        }

        // File existence decides the path: an existing file opens the cutter, and a missing one
        // starts a download.
        if (new File(musicModel.getPath()).exists()) {
            // An existing MusicCutFragment2 in the container is given the new song instead of
            // being replaced.
            Fragment musicCutFragment2 = requireActivity().getSupportFragmentManager().findFragmentById(R.id.music_change_container);
            if (musicCutFragment2 instanceof MusicCutFragment2) {
                ((MusicCutFragment2) musicCutFragment2).setMusicModel(musicModel);
            } else {
                replaceFragmentWithAnimation(MusicCutFragment2.newInstance(musicModel, musicCutListener), R.id.music_change_container);
            }
        } else {
            // Purchased users and songs without reward ads download directly, and the rest go
            // through the reward dialog first.
            if (MyApplication.isPurchased || !musicModel.isRewardAds()) {
                scheduleDownload(musicModel);
            } else {
                showDownloadDialog(musicModel, position);
            }
        }

    }

    /**
     * This can be called off the main thread, so the row update is posted to the UI thread, and
     * skipped when getActivity() is null.
     */
    @Override
    public void onDownloadError(final BaseModel module, final boolean cancelled) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Status is set back to 0, and the row is refreshed with the download payload
                    // key so the adapter can rebind just that part.
                    musicList.get(musicList.indexOf(module)).setStatus(0);
                    musicAdapter.notifyItemChanged(musicList.indexOf(module), "dw.key.payload.download.music");
                    // The cancelled flag only chooses between the cancel toast and the failure
                    // toast.
                    if (cancelled) {
                        GlobalToast.showResText(requireContext(), R.string.download_cancel);
                    } else {
                        GlobalToast.showResText(requireContext(), R.string.download_failed);
                    }

                }
            });
        }

    }

    public final void previewMusic(MusicModel musicModel, int position) {
        // Online songs are not previewed here, and tapping one clears the selection.
        if (musicModel.isOnline()){
            selectedPosition = -1;
            return;
        }

        // A zero duration is treated as a corrupted file and leaves selectedPosition unchanged.
        if (musicModel.getDuration() == 0) {
            GlobalToast.showResText(requireContext(), R.string.corrupted_song);
            return;
        }

        if (selectedPosition == position) return;

        // The position is stored before the -1 check, so passing -1 clears the selection and
        // returns.
        selectedPosition = position;
        if (position == -1) {
            return;
        }

        // Search mode is turned off in whichever container hosts EditorFragment, checking
        // the preview container before the maker container.
        Fragment f = requireParentFragment().getParentFragmentManager().findFragmentById(R.id.container_preview);
        if (f instanceof EditorFragment) {
            ((EditorFragment) f).setSearchMode(false);
        } else {
            Fragment f2 = requireParentFragment().getParentFragmentManager().findFragmentById(R.id.container_maker);
            if (f2 instanceof EditorFragment) {
                ((EditorFragment) f2).setSearchMode(false);
            }
        }

        // Opening the cutter works the same way as in playOrDownload.
        Fragment musicCutFragment2 = requireActivity().getSupportFragmentManager().findFragmentById(R.id.music_change_container);
        if (musicCutFragment2 instanceof MusicCutFragment2) {
            ((MusicCutFragment2) musicCutFragment2).setMusicModel(musicModel);
        } else {
            replaceFragmentWithAnimation(MusicCutFragment2.newInstance(musicModel, musicCutListener), R.id.music_change_container);
        }
    }

    public void onMusicClick(MusicModel musicModel, int position) {
        // Tab 1 previews local songs, and any other tab may trigger a download.
        if (tabType == 1) {
            previewMusic(musicModel, position);
        } else {
            playOrDownload(musicModel, position);
        }
    }

    @Override
    public void onPause() {
        // Pausing the handler before super.onPause holds download messages while the fragment is
        // not in the foreground.
        handler.pause();
        super.onPause();
    }


    public final void showDownloadDialog(MusicModel modelDownload, int position) {
        // The pending position and model are remembered so onAdClosed knows what to download after
        // the ad.
        pendingPosition = position;
        pendingModel = modelDownload;
        RewardAdsDialog dialog = RewardAdsDialog.newInstance(modelDownload);
        dialog.setRewardListener(this);
        // The dialog cannot be dismissed by tapping outside, so the user must choose an action.
        dialog.setCancelable(false);
        dialog.show(requireActivity().getSupportFragmentManager(), RewardAdsDialog.class.getSimpleName());
    }

    @Override
    public void onDownloadDone(BaseModel themeModel) {
        MusicModel musicModel = (MusicModel) themeModel;
        // The model is marked with status 8, and its row is redrawn with the download payload key.
        musicModel.setStatus(8);
        musicAdapter.notifyItemChanged(musicList.indexOf(musicModel), "dw.key.payload.download.music");
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onWatchAds() {
        // The isAdded guard returns early when the fragment is detached, where requireActivity()
        // would throw.
        if (!isAdded()) return;
        // The flag is cleared before the ad is shown, so only an onRewardEarned during this ad can
        // set it.
        waitingDownload = false;
        // A false return means no ad was shown, so a toast appears and onCancel runs.
        boolean ret = AdManager.getInstance().showRewardedAd(requireActivity(), this);
        if (!ret) {
            GlobalToast.showText(requireContext(), getString(R.string.ads_load_fail));
            onCancel();
        }
    }

    @Override
    public void onBuyVip() {
        if (!isAdded()) return;
        onCancel();
        DialogUtils.showVipDialog(requireActivity());
    }

    @Override
    public void onResume() {
        // The fragment is attached before resume, so queued messages dispatch with a non-null
        // fragment.
        handler.setFragment(this);
        handler.resume();
        super.onResume();
    }

    @Override
    public void onRewardEarned() {
        // onAdClosed reads this flag to decide between downloading and cancelling.
        waitingDownload = true;
    }

    @Override
    public void onAdLoaded(Object ad) {
    }

    @Override
    public void onAdFailedToLoad(Object ad, int errorCode) {
    }

    @Override
    public void onAdFailedToShow(String msg) {
        GlobalToast.showText(requireContext(), getString(R.string.ads_load_fail));
        onCancel();
    }

    @Override
    public void onAdImpression(Object ad) {
    }

    @Override
    public void onAdClosed(Object ad) {
        // A rewarded close marks the song as no longer needing ads, refreshes its row and
        // schedules the download. A close without a reward calls onCancel.
        if (waitingDownload) {

            if (pendingModel != null) {
                pendingModel.setRewardAds(false);
                musicAdapter.notifyItemChanged(musicList.indexOf(pendingModel), "dw.key.payload.download.music");
                // The extra 100 ms delay plus DELAY_SAVING means the download dialog appears about
                // 200 ms after the ad closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scheduleDownload(pendingModel);
                    }
                }, 100);
            }
        } else {
            onCancel();
        }
        // The flag is reset after every close, so the next ad starts without a reward.
        waitingDownload = false;
    }

    @Override
    public void onDestroy() {
        // The fragment is cleared before super.onDestroy, and the load subscription is disposed
        // after it.
        handler.setFragment(null);
        super.onDestroy();
        if (disposable != null) disposable.dispose();
    }

    public void resetSelection() {
        selectedPosition = -1;
    }

    @Override
    public void onAlbumsLoaded(List<MusicAlbum> ts) {
    }

    public void onMusicCut(MusicModel musicModel, com.btech.amplituda.AmplitudaResult<String> output) {
        // The chosen song and amplitude result go to callback, and then the top back-stack entry
        // of the activity is popped.
        callback.onMusicSelected(musicModel, output);
        requireActivity().getSupportFragmentManager().popBackStack();
    }
}

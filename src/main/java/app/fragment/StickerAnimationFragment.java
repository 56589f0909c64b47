/*
 * Lets the user pick one of six animations for a single sticker from a horizontal strip and
 * preview it. The sticker's original animation code is captured when the fragment is created. Each
 * pick writes the new code straight onto the sticker and seeks the preview into the sticker's time
 * span. Cancel writes the captured code back while Apply keeps the pick, and both notify the
 * listener, restore the activity's controls and pop the fragment.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bs.tech.hsticker2.BaseSticker;
import com.dallavan.vmaker21.activity.PreviewActivity;
import com.dallavan.vmaker21.custom.view.timelineview.BaseInfo;
import com.bstech.slideshow.videomaker.R;

import java.util.ArrayList;
import java.util.List;

import adapters.AnimationAdapter;

import app.media2.ClickGuard;
import app.media2.GlobalToast;
import app.model.AnimationItem;
import app.ui.base.BaseFragment;

public class StickerAnimationFragment extends BaseFragment implements View.OnClickListener, AnimationAdapter.AnimationListener {
    public static final String TAG = StickerAnimationFragment.class.getSimpleName();

    /**
     * Serves both as the sticker's original code and as the list position to highlight; these
     * coincide because item i carries code i.
     */
    public int selectedPosition;
    public List<AnimationItem> animations;
    public AnimationAdapter adapter;
    public RecyclerView recyclerView;
    public BaseSticker sticker;
    public View loadingView;
    public StickerAnimationListener listener;

    public StickerAnimationFragment() {
    }

    /**
     * Captures the sticker's current code before any pick changes it, so Cancel can restore it.
     */
    public static StickerAnimationFragment newInstance(BaseSticker stickerInit, StickerAnimationListener onStickerAnimationListener) {
        StickerAnimationFragment stickerAnimationFragment = new StickerAnimationFragment();
        stickerAnimationFragment.sticker = stickerInit;
        stickerAnimationFragment.selectedPosition = stickerInit.getAnimationCode();
        stickerAnimationFragment.listener = onStickerAnimationListener;
        return stickerAnimationFragment;
    }

    @Override
    public void initViews(View view) {
        recyclerView = view.findViewById(R.id.rv_sticker_animation);
        loadingView = view.findViewById(R.id.view_loading);
    }

    @Override
    public void initListeners(View view) {
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_apply).setOnClickListener(this);
        view.findViewById(R.id.view_loading).setOnClickListener(this);
    }

    @Override
    public void onAnimationSelected(AnimationItem animationGif, int gifCode) {
        // Shows the loading overlay; tapping it only shows a wait message.
        showLoading(Boolean.valueOf(true));
        PreviewActivity previewActivity = (PreviewActivity) requireActivity();
        previewActivity.pausePlaybackIfPlaying();
        previewActivity.pausePlaybackIfPlaying();
        previewActivity.pausePlaybackIfPlaying();
        long mStartTimeS = ((long) previewActivity.getTotalDuration()) * 1000000;
        // The chosen code goes onto the sticker immediately so the preview can show it; Cancel
        // undoes this.
        sticker.setAnimationCode(animationGif.getAnimationCode());
        previewActivity.seekToPercent(((float) sticker.getStartTime()) * 1.0f / ((float) mStartTimeS));
        // Lands the preview on the sticker's midpoint: a sticker starting at 2000 with duration
        // 4000 is shown at 4000.
        previewActivity.seekTo(sticker.getStartTime() + (((BaseInfo) sticker.getInfo()).getDuration() / 2));
    }



    @Override
    public void loadData(View view) {
        ((PreviewActivity) requireActivity()).sendControlsMessage(true);
        // Controls were switched with sendControlsMessage(true) just above; closeDialog sends
        // false to undo it.
        animations = new ArrayList<>();
        // i <= 5 gives six items, codes 0 to 5.
        for (int i = 0; i <= 5; i++) {
            String url = "https://cdn.example/data/animation/" + i + ".gif";
            AnimationItem animationItem = new AnimationItem(url, i);
            animations.add(animationItem);
        }
        adapter = new AnimationAdapter(requireContext(), animations, selectedPosition, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The scroll is posted so it runs after the list has been laid out with its adapter.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(selectedPosition);
            }
        });
    }

    /**
     * The listener is optional and is skipped when null.
     */
    public void closeDialog() {
        if (listener != null) {
            listener.onAnimationApplied();
        }
        ((PreviewActivity) requireActivity()).pausePlaybackIfPlaying();
        ((PreviewActivity) requireActivity()).sendControlsMessage(false);
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isDoubleClick()) return;
        ((PreviewActivity) requireActivity()).pausePlaybackIfPlaying();
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            // Restores the code captured in newInstance, undoing any pick made here.
            sticker.setAnimationCode(selectedPosition);
            closeDialog();
        } else if (id == R.id.tv_apply) {
            closeDialog();
        } else if (id == R.id.view_loading) {
            GlobalToast.showResText(requireContext(),R.string.please_wait);
        }
    }

    /**
     * A null argument would throw on unboxing. false uses GONE, so the overlay takes no layout
     * space.
     */
    private void setLoadingVisible(Boolean isShow) {
        int viewVisible = View.VISIBLE;
        if (!isShow) {
            viewVisible = View.GONE;
        }
        loadingView.setVisibility(viewVisible);
    }

    public void showLoading(Boolean showLoading) {
        // Routed to the main thread so callers on any thread can toggle the overlay.
        requireActivity().runOnUiThread(() -> setLoadingVisible(showLoading));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_animation_sticker, container, false);
    }

    public interface StickerAnimationListener {
        void onAnimationApplied();
    }
}

package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.dallavan.vmaker21.MyApplication;
import com.bstech.slideshow.videomaker.R;
import com.facebook.shimmer.ShimmerFrameLayout;

import app.ads.AdLoader;
import app.media2.NativeAdHelper;
import app.ui.base.BaseBottomSheetDialog;

/**
 * Asks whether to leave video editing. A native ad shows in the sheet unless the user has
 * purchased.
 */
public class ExitEditVideoDialog extends BaseBottomSheetDialog implements View.OnClickListener {

    public interface ExitEditVideoListener {
        void onExitConfirmed();
    }

    public ExitEditVideoListener listener;
    public ShimmerFrameLayout shimmerLayout;
    public FrameLayout shimmerContainer;

    public static ExitEditVideoDialog newInstance(ExitEditVideoListener mOnDialogExitVideoListener) {
        Bundle args = new Bundle();
        ExitEditVideoDialog fragment = new ExitEditVideoDialog();
        fragment.Y4(args);
        fragment.listener = mOnDialogExitVideoListener;
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_exit_edit_video;
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void setupListeners() {
        findView(R.ViewIds.tv_yes).setOnClickListener(this);
        findView(R.ViewIds.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void Z3() {
        Q0 = true;
        P5().getWindow().setLayout(-1, -2);
    }

    @Override
    public void loadData() {
        shimmerLayout = P4().findViewById(R.ViewIds.shimmer_layout);
        shimmerContainer = P4().findViewById(R.ViewIds.shimmer_layout_container);
        // Purchased users get no ad request; the container is just hidden.
        if (!MyApplication.isPurchased) {
            NativeAdHelper.loadAdWithShimmer(
                    L4(),
                    shimmerLayout,
                    R.layout.layout_native_ads_dialog_exit,
                    shimmerContainer,
                    new AdLoader.OnNativeAdListener() {
                        // Ad callbacks arrive asynchronously, and both of them change views only
                        // while k3() holds.
                        @Override
                        public void onAdLoaded() {
                            if (k3()) {
                                shimmerLayout.a();
                                shimmerContainer.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAdFailed(int err) {
                            if (k3()) {
                                shimmerLayout.a();
                                // On failure the shimmer and its container are both hidden, so no
                                // empty ad space is left.
                                shimmerLayout.setVisibility(View.GONE);
                                shimmerContainer.setVisibility(View.GONE);
                            }
                        }
                    }
            );
        } else {
            P4().findViewById(R.ViewIds.shimmer_layout_container).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.ViewIds.tv_cancel){
            if (!k3()) return;
            E5();
        } else if (id == R.ViewIds.tv_yes){
            if (listener != null) {
                listener.onExitConfirmed();
            }
        }
    }

}

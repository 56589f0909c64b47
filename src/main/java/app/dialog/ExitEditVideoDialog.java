/*
 * Asks whether to leave video editing, with a native ad slot in the sheet. For users who have not
 * purchased, loadData loads an ad into a shimmer placeholder, and the ad callback either reveals
 * or hides the container. Purchased users get the container hidden at once. Yes calls
 * onExitConfirmed but does not dismiss the sheet itself, and Cancel dismisses.
 */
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

public class ExitEditVideoDialog extends BaseBottomSheetDialog implements View.OnClickListener {

    public interface ExitEditVideoListener {
        void onExitConfirmed();
    }

    public ExitEditVideoListener listener;
    /**
     * Looked up in loadData and changed later from the ad callbacks, so both views are kept as
     * fields.
     */
    public ShimmerFrameLayout shimmerLayout;
    public FrameLayout shimmerContainer;

    public static ExitEditVideoDialog newInstance(ExitEditVideoListener mOnDialogExitVideoListener) {
        Bundle args = new Bundle();
        ExitEditVideoDialog fragment = new ExitEditVideoDialog();
        fragment.setArguments(args);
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
        findChildView(R.id.tv_yes).setOnClickListener(this);
        findChildView(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        requireDialog().getWindow().setLayout(-1, -2);
    }

    @Override
    public void loadData() {
        shimmerLayout = requireView().findViewById(R.id.shimmer_layout);
        shimmerContainer = requireView().findViewById(R.id.shimmer_layout_container);
        // MyApplication.isPurchased is read once per loadData, so a change while the sheet is open
        // is not picked up.
        if (!MyApplication.isPurchased) {
            NativeAdHelper.loadAdWithShimmer(
                    requireContext(),
                    shimmerLayout,
                    R.layout.layout_native_ads_dialog_exit,
                    shimmerContainer,
                    new AdLoader.OnNativeAdListener() {
                        // Ad callbacks arrive asynchronously, and both of them change views only
                        // while isAdded() holds.
                        @Override
                        public void onAdLoaded() {
                            if (isAdded()) {
                                shimmerLayout.hideShimmer();
                                shimmerContainer.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAdFailed(int err) {
                            if (isAdded()) {
                                shimmerLayout.hideShimmer();
                                // On failure both the placeholder and the container are gone, so
                                // no empty ad space remains.
                                shimmerLayout.setVisibility(View.GONE);
                                shimmerContainer.setVisibility(View.GONE);
                            }
                        }
                    }
            );
        } else {
            // Only the container is hidden for purchased users, and the shimmer layout is left
            // untouched.
            requireView().findViewById(R.id.shimmer_layout_container).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel){
            // A tap that arrives after the fragment is detached is ignored.
            if (!isAdded()) return;
            dismiss();
        } else if (id == R.id.tv_yes){
            // A null listener makes Yes do nothing.
            if (listener != null) {
                listener.onExitConfirmed();
            }
        }
    }

}

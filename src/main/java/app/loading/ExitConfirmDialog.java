/*
 * Bottom sheet asking the user to confirm leaving, with an optional native ad. newInstance sets
 * the three texts, and setListener must be called before the sheet is shown. onViewCreated makes
 * the window full-size and transparent, fills the texts and wires the buttons. It then loads an ad
 * into a shimmer placeholder unless MyApplication.isPurchased is set. Both buttons dismiss the
 * sheet first and then report to the listener.
 */
package app.loading;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ads.AdLoader.OnNativeAdListener;
import app.media2.NativeAdHelper;

import com.dallavan.vmaker21.MyApplication;
import com.bstech.slideshow.videomaker.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ExitConfirmDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    public String titleText;
    public String cancelText;
    public String acceptText;

    public ShimmerFrameLayout shimmerLayout;
    public FrameLayout shimmerContainer;

    public static ExitConfirmDialog newInstance(String title, String cancel, String ok) {
        ExitConfirmDialog dialog = new ExitConfirmDialog();
        dialog.titleText = title;
        dialog.cancelText = cancel;
        dialog.acceptText = ok;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system without its texts and listener: the dialog closes.
        if (listener == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_confirm_exit_black, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            // A tap outside closes the sheet without calling either listener method.
            getDialog().setCanceledOnTouchOutside(true);
            Window window = getDialog().getWindow();
            if (window != null) {
                // Full-screen window with a transparent background, so only the inflated layout is
                // visible.
                window.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
                window.getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        // setupViews must run first, because it stores shimmerLayout and shimmerContainer, which
        // the ad callbacks use.
        setupViews(view);
        setupAds(view);
    }

    public final void setupAds(View view) {
        // When isPurchased is set, no ad is requested and the ad container is hidden.
        if (!MyApplication.isPurchased) {
            NativeAdHelper.loadAdWithShimmer(
                    requireContext(),
                    view.findViewById(R.id.shimmer_layout),
                    R.layout.layout_native_ads_exit_edit_photo,
                    view.findViewById(R.id.shimmer_layout_container),
                    new OnNativeAdListener() {
                        @Override
                        public void onAdLoaded() {
                            // Stops the placeholder animation and shows the ad container.
                            shimmerLayout.stopShimmer();
                            shimmerContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdFailed(int errorCode) {
                            // On failure both the placeholder and the container are removed from
                            // the layout.
                            shimmerLayout.stopShimmer();
                            shimmerLayout.setVisibility(View.GONE);
                            shimmerContainer.setVisibility(View.GONE);
                        }
                    }
            );
        } else {
            view.findViewById(R.id.shimmer_layout_container).setVisibility(View.GONE);
        }
    }

    public final void setupViews(View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(titleText);
        ((TextView) view.findViewById(R.id.tv_cancel)).setText(cancelText);
        ((TextView) view.findViewById(R.id.tv_accept)).setText(acceptText);

        view.findViewById(R.id.btn_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);

        shimmerLayout = view.findViewById(R.id.shimmer_layout);
        shimmerContainer = view.findViewById(R.id.shimmer_layout_container);
    }

    public ExitListener listener = null;

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public ExitConfirmDialog setListener(ExitListener listener) {
        this.listener = listener;
        return this;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // In both cases the sheet is dismissed before the callback runs.
        switch (v.getId()) {
            case R.id.btn_exit:
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            case R.id.btn_cancel:
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            default:
                break;
        }
    }


    /**
     * onConfirm is for the exit button and onCancel for the cancel button. Neither is called when
     * the sheet closes any other way.
     */
    public interface ExitListener {
        void onConfirm();

        void onCancel();
    }
}

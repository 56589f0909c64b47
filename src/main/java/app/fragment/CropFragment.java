/*
 * Crops a bitmap picked for a media item and returns the saved result through CropListener.
 * newInstance stores the media, bitmap, listener and crop type. loadData fills the ratio list and
 * sets the first crop mode, and ratio picks and toolbar clicks then drive the CropImageView. Apply
 * saves the cropped bitmap through ImageSaver. Its onSaved callback updates the media path,
 * informs the listener and posts a delayed message to CropHandler. The handler is paused in
 * onPause and attached and resumed in onResume, so the closing UI update and back-stack pop wait
 * until the fragment is resumed.
 */
package app.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.model.MediaModel;
import com.bstech.slideshow.videomaker.R;
import com.isseiaoki.simplecropview.CropImageView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import adapters.RatioCropAdapter;

import app.ads2.BannerAd;
import app.media2.AppConstants;
import app.media2.ImageSaver;
import app.media2.MediaShareUtil;
import app.media2.PausableHandler;
import app.model.AspectRatio;
import app.ui.base.BaseFragment;

public class CropFragment extends BaseFragment implements RatioCropAdapter.RatioSelectListener, View.OnClickListener, ImageSaver.SaveListener {
    public static int TYPE_SQUARE = 1;
    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_DOUBLE = 2;
    /**
     * Static, so every instance shares it; each new fragment's type field starts from this value
     * until newInstance overwrites it.
     */
    public static int defaultCropType;
    /**
     * Static value passed to RatioCropAdapter as its initial ratio choice; it is only read in this
     * class, never written.
     */
    public static int cropRatio;
    public final String tag = CropFragment.class.getSimpleName();
    public CropListener cropListener;
    public RecyclerView ratioRecycler;
    public List<AspectRatio> ratioItems;
    public RatioCropAdapter ratioAdapter;
    public CropImageView cropView;
    public AVLoadingIndicatorView loadingIndicator;
    public TextView applyButton;
    public Bitmap bitmap;
    public MediaModel media;
    /**
     * Created with the fragment but bound to it only in onResume and unbound in onDestroy, so
     * dispatch can tell whether a fragment is attached.
     */
    public CropHandler handler = new CropHandler();
    public int type = defaultCropType;

    /**
     * The bitmap becomes owned by the fragment, which recycles it in onDestroy.
     */
    public static CropFragment newInstance(MediaModel media, Bitmap bitmap, CropListener onCropFragmentListener, int type) {
        CropFragment fragment = new CropFragment();
        fragment.media = media;
        fragment.cropListener = onCropFragmentListener;
        fragment.bitmap = bitmap;
        fragment.type = type;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop, container, false);
        return view;
    }

    @Override
    public void initViews(View v) {
        ratioRecycler = v.findViewById(R.id.rv_ratio);
        cropView = v.findViewById(R.id.cropImageView);
        loadingIndicator = v.findViewById(R.id.avi_loading);
        applyButton = v.findViewById(R.id.tv_apply);
    }

    @Override
    public void initListeners(View v) {
        v.findViewById(R.id.iv_back).setOnClickListener(this);
        v.findViewById(R.id.tv_apply).setOnClickListener(this);
        v.findViewById(R.id.ic_flip).setOnClickListener(this);
        v.findViewById(R.id.ic_rotate90).setOnClickListener(this);
        v.findViewById(R.id.ic_rotate_90).setOnClickListener(this);
    }

    @Override
    public void loadData(View v) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        ratioRecycler.setLayoutManager(layoutManager);
        // Presets depend on the media's grid size; in square mode the list is replaced below, so
        // they are only offered in the other modes.
        ratioItems = AppConstants.createRatioPresets(media.getGridX(), media.getGridY());
        cropView.setImageBitmap(bitmap);
        // A type of 1 (TYPE_SQUARE, which has the same value as TYPE_SINGLE) locks the frame to
        // 1:1 and gives the adapter an empty list, so no ratio can be picked; any other type
        // starts with a free-form frame.
        if (type == TYPE_SQUARE) {
            ratioItems = new ArrayList<>();
            cropView.setCustomRatio(1, 1);
        } else {
            cropView.setCropMode(CropImageView.CropMode.FREE);
        }
        ratioAdapter = new RatioCropAdapter(getActivity(), ratioItems, ratioRecycler, cropRatio);
        ratioAdapter.listener = this;
        ratioRecycler.setAdapter(ratioAdapter);
        // The banner is loaded only when nothing has been purchased; showBannerAd looks up its
        // container in the fragment's view, so the view must exist.
        if (!MyApplication.isPurchased) {
            showBannerAd();
        }
    }

    @Override
    public void onDestroy() {
        // The bitmap handed to newInstance is recycled here, so the caller must not draw it after
        // this fragment is destroyed; the null and recycled checks make a second call harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        super.onDestroy();
        // Detaching the handler turns any crop-done message still queued into a no-op in dispatch.
        handler.setFragment(null);
    }

    public final void showBannerAd() {
        BannerAd.BannerAdBuilder builder = new BannerAd.BannerAdBuilder(requireContext());
        builder.container = requireView().findViewById(R.id.fl_banner_ads);
        builder.adUnitId = getString(R.string.admob_banner_ad);
        builder.adSize = BannerAd.getAdaptiveBannerSize(requireActivity());
        BannerAd bannerAd = new BannerAd(builder);
        bannerAd.load();
    }

    /**
     * Shown instead of saving when free external space is too low; its single button only
     * dismisses it.
     */
    public final void showStorageFullDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(requireContext()).create();
        alertDialog.setMessage(getString(R.string.storage_full));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onRatioSelected(int pos) {
        // The ratio width works as a selector: 0 fits the frame to the image, 100 gives a circle
        // and 1000 gives a free-form frame. Any other value is used with the item's height as a
        // fixed ratio, so width 16 and height 9 give a 16:9 frame after both are cast to int.
        if (ratioItems.get(pos).getRatioWidth() == 0) {
            cropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
        } else if (ratioItems.get(pos).getRatioWidth() == 100) {
            cropView.setCropMode(CropImageView.CropMode.CIRCLE);
        } else if (ratioItems.get(pos).getRatioWidth() == 1000) {
            cropView.setCropMode(CropImageView.CropMode.FREE);
        } else {
            cropView.setCustomRatio((int) ratioItems.get(pos).getRatioWidth(), (int) ratioItems.get(pos).getRatioHeight());
        }
    }

    @Override
    public void onPause() {
        // Paused together with the view lifecycle. Since shouldQueue always returns true, a
        // crop-done message arriving now is held until onResume resumes the handler.
        handler.pause();
        // marks the lifecycle callback as handled
        super.onPause();
    }

    @Override
    public void onResume() {
        // marks the lifecycle callback as handled
        super.onResume();
        handler.setFragment(this);
        handler.resume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_rotate90:
                cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                break;
            case R.id.ic_rotate_90:
                cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                break;
            case R.id.ic_flip:
                cropView.flipHorizontal();
                break;
            case R.id.iv_back:
                popBackStack();
                break;
            case R.id.tv_apply:
                // Saving needs getExternalAvailableMb to report at least 512; below that the
                // dialog is shown and the screen is left unchanged.
                if (MediaShareUtil.getExternalAvailableMb() < 512L) {
                    showStorageFullDialog();
                } else {
                    // The apply button is hidden and the overlay and spinner are shown while
                    // saving; CropHandler.dispatch reverses these once the save is reported.
                    applyButton.setVisibility(View.INVISIBLE);
                    loadingIndicator.setVisibility(View.VISIBLE);
                    requireView().findViewById(R.id.view_overlay).setVisibility(View.VISIBLE);
                    ImageSaver.saveBitmap(requireContext(), cropView.getCroppedBitmap(), this);
                }
                break;
        }
    }

    @Override
    public void onSaved(String path) {
        // The media path is replaced only when a listener exists, but the delayed message is
        // posted either way, so the screen still closes.
        if (cropListener != null) {
            media.setPath(path);
            cropListener.onCropped(media);
        }
        // arg1 is 1, which matches ARG_OK, so dispatch takes the closing branch. The message waits
        // DELAY_MS (100 ms), and if the handler is paused it waits until the next onResume.
        handler.sendMessageDelayed(handler.obtainMessage(CropHandler.MSG_CROP_DONE, 1, 12), CropHandler.DELAY_MS);
    }

    public interface CropListener {
        void onCropped(MediaModel mediaModel);
    }

    public void popBackStack() {
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    public void hideBannerAd() {
        requireView().findViewById(R.id.fl_banner_ads).setVisibility(View.GONE);
    }

    /**
     * Carries the crop-done signal from onSaved to the UI; as a non-static inner class it can
     * reach the outer fragment's views directly as well as through its fragment field.
     */
    public class CropHandler extends PausableHandler {
        public static final int MSG_CROP_DONE = 4609089;
        public static final int ARG_OK = 1;
        public static final int DELAY_MS = 100;
        public CropFragment fragment;

        public CropHandler() {

        }

        public void setFragment(CropFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean shouldQueue(Message msg) {
            return true;
        }

        @Override
        public final void dispatch(Message msg) {
            switch (msg.what) {
                case CropHandler.MSG_CROP_DONE:
                    // A message that arrives after onDestroy has detached the fragment is dropped.
                    if (fragment == null) return;
                    if (msg.arg1 == CropHandler.ARG_OK) {
                        // Restores the state set before saving in onClick, then pops this fragment
                        // off the activity's back stack.
                        CropFragment.getApplyButton(CropFragment.this).setVisibility(View.VISIBLE);
                        CropFragment.this.loadingIndicator.setVisibility(View.INVISIBLE);
                        fragment.requireView().findViewById(R.id.view_overlay).setVisibility(View.INVISIBLE);
                        fragment.requireActivity().getSupportFragmentManager().popBackStack();

                    }
                    break;
            }
        }
    }

    public static AVLoadingIndicatorView getLoadingIndicator(CropFragment fragment) {
        return fragment.loadingIndicator;
    }

    /**
     * Used by CropHandler.dispatch to reach the apply button of the outer fragment.
     */
    public static TextView getApplyButton(CropFragment fragment) {
        return fragment.applyButton;
    }

}

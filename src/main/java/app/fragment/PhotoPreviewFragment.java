/*
 * Shows one image full-screen from a file path and lets the user go back. newInstance puts the
 * path into the arguments bundle under templateKey, initViews finds the ImageView, and loadData
 * reads the path back and hands it to Glide. If the bundle or the path is missing, loadData closes
 * the screen instead of loading anything.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.bstech.slideshow.videomaker.R;
import com.bumptech.glide.Glide;

import app.ads2.BannerAd;
import app.ui.base.BaseFragment;

public class PhotoPreviewFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key shared by newInstance and loadData. Both must use the same string, or loadData
     * finds no path and closes the screen.
     */
    public static String templateKey = "dw.key.photo.preview.template";
    public ImageView previewImage;
    public String templatePath;

    public static PhotoPreviewFragment newInstance(String templatePath) {
        PhotoPreviewFragment fragment = new PhotoPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(templateKey, templatePath);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_photo_template_make, container, false);
    }

    @Override
    public void loadData(View contentView) {
        if (getArguments() == null) {
            closeScreen();
            return;
        }
        String templatePath = getArguments().getString(templateKey);
        if (templatePath == null) {
            closeScreen();
            return;
        }
        // Glide decodes the path as a bitmap and sets it on previewImage, so this depends on
        // initViews having set previewImage first.
        Glide.with(requireContext()).asBitmap().load(templatePath).into(previewImage);
    }

    public final void showBannerAd() {
        BannerAd.BannerAdBuilder builder = new BannerAd.BannerAdBuilder(requireContext());
        builder.container = requireView().findViewById(R.id.fl_banner_ads);
        builder.adUnitId = getString(R.string.admob_banner_ad);
        builder.adSize = BannerAd.getAdaptiveBannerSize(requireActivity());
        new BannerAd(builder).load();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.iv_back) {
            closeScreen();
        }
    }

    @Override
    public void initViews(View contentView) {
        previewImage = contentView.findViewById(R.id.iv_photo);
    }

    @Override
    public void initListeners(View contentView) {
        contentView.findViewById(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * Pops the activity-level fragment back stack, not the parent fragment manager's, so it undoes
     * the top transaction of the hosting activity.
     */
    public void closeScreen() {
        FragmentManager frManager = requireActivity().getSupportFragmentManager();
        frManager.popBackStack();
    }

}

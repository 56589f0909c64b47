/*
 * Shows a bottom sheet that offers a locked item in exchange for watching a rewarded video or
 * buying VIP. Its message and thumbnail depend on the model's concrete type. loadData reads a
 * BaseModel parcelable from the arguments and picks a text resource and an image path for each
 * type: ImageLoader for themes, frames, grids and templates, a bundled drawable for background
 * sets, and Glide for music. Button presses go to the RewardAdsListener set through
 * setRewardListener. loadData writes to the views that setupViews finds, so setupViews must run
 * first.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.vmaker21.model.BackgroundSetModel;
import com.dallavan.vmaker21.model.BaseModel;
import com.dallavan.vmaker21.model.FrameModel;
import com.dallavan.vmaker21.model.GridModel;
import com.dallavan.vmaker21.model.MusicModel;
import com.dallavan.vmaker21.model.TemplateModel;
import com.dallavan.vmaker21.model.ThemeModel;
import com.bstech.slideshow.videomaker.R;

import app.media2.BackgroundHelper;
import app.media2.ImageLoader;
import app.ui.base.BaseBottomSheetDialog;

import com.bumptech.glide.Glide;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class RewardAdsDialog extends BaseBottomSheetDialog implements View.OnClickListener {

    /**
     * newInstance writes the model under this key and loadData reads it back. The string matches
     * VideoOptionsSheet.KEY_MODEL, but each fragment reads only its own bundle.
     */
    public static String KEY_MODEL = "dw.model";
    /**
     * Not kept in the arguments. onClick treats null as "do nothing".
     */
    public RewardAdsListener rewardListener;
    public TextView messageText;
    public ImageView thumbnailView;
    public BaseModel model;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_reward_ads;
    }

    public static RewardAdsDialog newInstance(BaseModel baseModel) {

        Bundle args = new Bundle();

        RewardAdsDialog fragment = new RewardAdsDialog();
        args.putParcelable(KEY_MODEL, baseModel);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupViews() {
        thumbnailView = (ImageView) findChildView(R.id.iv_thumbnail);
        messageText = (TextView) findChildView(R.id.tv_content_2);
    }

    @Override
    public void setupListeners() {
        findChildView(R.id.btn_watch_ads).setOnClickListener(this);
        findChildView(R.id.tv_cancel).setOnClickListener(this);
        findChildView(R.id.btn_buy_vip).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // Flags the lifecycle callback as handled
        super.onResume();
        // Applied after super.onResume: full screen width, with height wrapping the content.
        final Window window = requireDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void loadData() {
        Bundle args = getArguments();
        // With no arguments there is no model to describe, so the sheet closes before any view is
        // filled.
        if (args == null) {
            dismissAllowingStateLoss();
            return;
        }
        model = (BaseModel) args.getParcelable(KEY_MODEL);

        // This if stands apart from the else-if chain that follows, so the chain is still
        // evaluated for a theme. For other models at most one chain branch runs, and a model
        // matching no branch keeps the layout's default text and image.
        if (this.model instanceof ThemeModel) {
            this.messageText.setText(R.string.watch_the_video_to_use_this_theme);
            ImageLoader.loadImageWithSize(requireContext(), R.drawable.iv_transition_default, ((ThemeModel) this.model).getResThumbnail(), 400, 400, this.thumbnailView);
        }

        if (this.model instanceof FrameModel) {
            FrameModel model = (FrameModel) this.model;
            messageText.setText(R.string.watch_the_video_to_use_this_frame);
            // Default frames load from their storagePath and all others from thumbUrl. The
            // listener argument is null here, unlike the grid and template branches.
            ImageLoader.loadCachedImageWithListener(requireContext(), R.drawable.theme_default, model.isDefault() ? model.storagePath : model.thumbUrl, 400, 400, null, this.thumbnailView);
        } else if (this.model instanceof GridModel) {
            // Both callbacks return false, which under Glide's contract lets Glide go on to set
            // the loaded bitmap or the error drawable on the target itself.
            ImageLoader.loadCachedImageWithListener(context, R.drawable.default_grid_22, "/", 400, 400, new RequestListener<Bitmap>() {
                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }
            }, thumbnailView);
            messageText.setText(R.string.watch_the_video_to_use_this_grid);
        } else if (this.model instanceof BackgroundSetModel) {
            // The thumbnail is a bundled drawable looked up by the set's name through
            // BackgroundHelper, so nothing is fetched.
            thumbnailView.setImageResource(BackgroundHelper.getThumbResId(((BackgroundSetModel) model).getName()));
            messageText.setText(R.string.watch_the_video_to_use_this_background);
        } else if (this.model instanceof MusicModel) {
            messageText.setText(R.string.watch_the_video_to_use_this_song);
            // The bitmap is resized to 300 by 300, center-cropped and then given 10-pixel rounded
            // corners. Because of that order, the rounding applies to the cropped square. The
            // music drawable is shown if loading fails.
            Glide.with(context)
                    .asBitmap()
                    .load(((MusicModel) this.model).getThumb())
                    .override(300, 300)
                    .error(R.drawable.music)
                    .transform(new CenterCrop(),
                            new RoundedCorners(10))
                    .into(thumbnailView);
        } else if (this.model instanceof TemplateModel) {
            messageText.setText(R.string.watch_the_video_to_use_this_template);
            // Same pass-through listener as the grid branch, loading the template's thumbnail URL
            // at 300 by 300.
            ImageLoader.loadCachedImageWithListener(context, R.drawable.temp_default, ((TemplateModel) this.model).getUrlThumbnail(), 300, 300, new RequestListener<Bitmap>() {
                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }
            }, thumbnailView);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // With no rewardListener set, none of these buttons does anything, dismiss() included.
        // Watch-ads calls dismiss() before its callback; the other two call it after.
        switch (v.getId()) {
            case R.id.btn_watch_ads:
                if (rewardListener != null) {
                    dismiss();
                    rewardListener.onWatchAds();
                }
                break;
            case R.id.tv_cancel:
                if (rewardListener != null) {
                    rewardListener.onCancel();
                    dismiss();
                }
                break;
            case R.id.btn_buy_vip:
                if (rewardListener != null) {

                    rewardListener.onBuyVip();
                    dismiss();
                }
                break;
        }
    }

    /**
     * This is the only way to set the listener, and it must be called before a button press for
     * any button to react.
     */
    public void setRewardListener(RewardAdsListener onDialogRewardListener) {
        rewardListener = onDialogRewardListener;
    }

    /**
     * Each callback matches one button: onWatchAds for btn_watch_ads, onCancel for tv_cancel and
     * onBuyVip for btn_buy_vip.
     */
    public interface RewardAdsListener {
        void onCancel();

        void onWatchAds();

        void onBuyVip();
    }
}

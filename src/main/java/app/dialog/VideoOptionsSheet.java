/*
 * Offers cancel, delete, rename, details and share actions for one studio video whose VideoModel
 * comes from the fragment arguments. loadData reads the model. Delete and rename are handed to the
 * VideoOptionsListener given in newInstance, details opens a VideoInfoDialog for the same model,
 * and share passes the video's file to MediaShareUtil. All actions read the videoModel field that
 * loadData sets.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dallavan.vmaker21.model.VideoModel;
import com.bstech.slideshow.videomaker.R;

import app.media2.MediaShareUtil;
import app.ui.base.CustomBottomSheetDialog;

import java.io.File;

/**
 * Options for one studio video. Every button calls dismiss() first and then runs its action.
 */
public class VideoOptionsSheet extends CustomBottomSheetDialog implements View.OnClickListener {
    public final String TAG = VideoOptionsSheet.class.getSimpleName();

    public static String KEY_MODEL = "dw.model";

    /**
     * Supplied only through newInstance and not saved in the arguments. When it is null, delete
     * and rename just close the sheet.
     */
    public VideoOptionsListener listener;

    public VideoModel videoModel;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_more_studio_bottom_sheet;
    }

    public static VideoOptionsSheet newInstance(VideoModel videoModel, VideoOptionsListener renameClickListener) {
        Bundle args = new Bundle();
        VideoOptionsSheet fragment = new VideoOptionsSheet();
        args.putParcelable(KEY_MODEL, videoModel);
        fragment.setArguments(args);
        fragment.listener = renameClickListener;
        return fragment;
    }

    @Override
    public void setupViews()
    {

    }

    @Override
    public void setupListeners()
    {
        findChildView(R.id.btn_cancel).setOnClickListener(this);
        findChildView(R.id.btn_delete).setOnClickListener(this);
        findChildView(R.id.btn_rename).setOnClickListener(this);
        findChildView(R.id.btn_details).setOnClickListener(this);
        findChildView(R.id.btn_share).setOnClickListener(this);
    }

    @Override
    public void loadData()
    {
        // Without arguments the sheet closes and videoModel stays unset, since the buttons'
        // actions depend on it.
        if (getArguments() == null) {
            dismissAllowingStateLoss();
            return;
        }
        this.videoModel = getArguments().getParcelable(KEY_MODEL);
    }

    public void notifyDelete() {
        VideoOptionsListener onDeleteListener = this.listener;
        if (onDeleteListener != null) {
            onDeleteListener.onDelete(this.videoModel);
        }
    }

    public void showDetails() {
        // requireContext is cast to AppCompatActivity to reach its fragment manager, so the sheet
        // must be hosted directly by such an activity.
        VideoInfoDialog.newInstance(this.videoModel).show(((AppCompatActivity) requireContext()).getSupportFragmentManager(), VideoInfoDialog.class.getSimpleName());
    }

    public void notifyRename(View view) {
        VideoOptionsListener renameClickListener = this.listener;
        if (renameClickListener != null) {
            renameClickListener.onRename(this.videoModel);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                return;
            case R.id.btn_delete:
                dismiss();
                notifyDelete();
                return;
            case R.id.btn_details:
                dismiss();
                showDetails();
                return;
            case R.id.btn_rename:
                dismiss();
                notifyRename(v);
                return;
            case R.id.btn_share:
                dismiss();
                // Builds a File from the model's stored path. The field is still readable after
                // dismiss(), which does not clear it.
                MediaShareUtil.shareFile(requireContext(), new File(this.videoModel.getPath()), true);
                return;
            default:
                return;
        }
    }

    /**
     * Both callbacks receive the model exactly as loadData read it from the arguments.
     */
    public interface VideoOptionsListener {
        void onRename(VideoModel videoModel);

        void onDelete(VideoModel videoModel);
    }
}

/*
 * Confirms and then deletes one saved video. newInstance puts the VideoModel into the arguments
 * and keeps the listener as a field, and loadData reads the model back and shows its title. On OK,
 * deleteVideo removes the file, its media store entry and its database row, all by the same path,
 * and tells HomeActivity the studio changed; the listener then receives true. Cancel reports
 * false.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;

import com.dallavan.vmaker21.activity.HomeActivity;
import com.dallavan.vmaker21.custom.view.TextViewMedium;
import com.dallavan.vmaker21.db.VideoRoomDatabase;
import com.dallavan.vmaker21.model.VideoModel;
import com.bstech.slideshow.videomaker.R;

import java.io.File;

import app.media2.MediaStoreUtils;
import app.ui.base.BaseBottomSheetDialog;

public class DeleteVideoDialog extends BaseBottomSheetDialog implements View.OnClickListener {

    public interface DeleteVideoListener {
        void onDeleteResult(Boolean isDeleted);
    }

    public DeleteVideoListener listener;

    public static String ARG_VIDEO_MODEL = "dw.video.model";
    public VideoModel videoModel;

    public static DeleteVideoDialog newInstance(VideoModel videoModel, DeleteVideoListener deleteVideoListener) {
        DeleteVideoDialog fragment = new DeleteVideoDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_VIDEO_MODEL, videoModel);
        fragment.setArguments(args);
        fragment.listener = deleteVideoListener;
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_confirm_delete_video;
    }

    @Override
    public void loadData() {
        // Without arguments there is no model to show or delete, so the dialog closes.
        // dismissAllowingStateLoss also works after the host's state has been saved.
        if (getArguments() == null) {
            dismissAllowingStateLoss();
            return;
        }
        videoModel = getArguments().getParcelable(ARG_VIDEO_MODEL);
        TextViewMedium tvVideoTitle = (TextViewMedium) findChildView(R.id.tv_video_title);
        tvVideoTitle.setText(videoModel.getTitle());
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void setupListeners() {
        findChildView(R.id.tv_cancel).setOnClickListener(this);
        findChildView(R.id.tv_ok_btn).setOnClickListener(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        requireDialog().getWindow().setLayout(-1, -2);
    }

    /**
     * Runs on the calling thread. The cast requires the host activity to be a HomeActivity.
     */
    public void deleteVideo(){
        File fileDelete = new File(videoModel.getPath());
        fileDelete.delete();
        MediaStoreUtils.deleteVideoByPath(requireContext(), videoModel.getPath());

        VideoRoomDatabase.getInstance(requireContext()).videoDao().deleteByPath(videoModel.getPath());
        ((HomeActivity)requireActivity()).onStudioUpdated();
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            listener.onDeleteResult(false);
            dismiss();
        } else if (id == R.id.tv_ok_btn) {
            // Deletion runs before the listener hears true, so its handler sees the video already
            // removed.
            deleteVideo();
            listener.onDeleteResult(true);
            dismiss();
        }
    }

}

/*
 * Shows a saved video's title, path, size and creation date in a bottom sheet with one OK button,
 * which dismisses it. The VideoModel travels in the arguments Bundle under ARG_VIDEO_MODEL, and
 * loadData reads it back and fills the text views.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.dallavan.vmaker21.model.VideoModel;
import com.bstech.slideshow.videomaker.R;

import app.media2.VideoRepository;
import app.ui.base.BaseBottomSheetDialog;

public class VideoInfoDialog extends BaseBottomSheetDialog implements View.OnClickListener {
    public final String TAG = VideoInfoDialog.class.getSimpleName();

    public static String ARG_VIDEO_MODEL = "dw.video.model";
    public VideoModel videoModel;

    public TextView titleText;
    public TextView sizeText;
    public TextView dateText;
    public TextView pathText;

    public static VideoInfoDialog newInstance(VideoModel videoModel) {
        Bundle args = new Bundle();
        VideoInfoDialog fragment = new VideoInfoDialog();
        args.putParcelable(ARG_VIDEO_MODEL, videoModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_info_video;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void loadData() {
        if (getArguments() == null) {
            dismissAllowingStateLoss();
            return;
        }
        videoModel = getArguments().getParcelable(ARG_VIDEO_MODEL);
        titleText = (TextView) findChildView(R.id.tv_video_title);
        pathText = (TextView) findChildView(R.id.tv_video_path);
        sizeText = (TextView) findChildView(R.id.tv_file_size);
        dateText = (TextView) findChildView(R.id.tv_date_created);
        // Each line keeps the label text the layout view already holds and appends a space and the
        // value. Running loadData twice on the same views would append the value again.
        pathText.setText(pathText.getText() + " " + videoModel.getPath());
        titleText.setText(titleText.getText() + " " + videoModel.getTitle());
        // formatSize returns a Pair whose first and second strings are joined with no space
        // between them.
        Pair<String, String> resultSize = VideoRepository.formatSize((double) videoModel.getSize());
        sizeText.setText(sizeText.getText() + " " + resultSize.first + resultSize.second);
        dateText.setText(dateText.getText() + " " + VideoRepository.formatDate(videoModel.getDate(), "MMM dd, yyyy"));
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void setupListeners() {
        findChildView(R.id.tv_ok_btn).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the sheet spans the full width and is as
        // tall as its content. This is set in onResume, when the dialog's window exists.
        requireDialog().getWindow().setLayout(-1, -2);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_ok_btn) {
            dismiss();
        }
    }

}

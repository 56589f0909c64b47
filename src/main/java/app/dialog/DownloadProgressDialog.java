/*
 * Shows download progress for a theme, music track or frame, then moves the finished file into
 * place. loadData reads the model from the arguments, loads a thumbnail and enqueues a
 * FileDownloader task from the model's source to its temporary path, with this dialog as that
 * task's listener. onProgress posts view updates to the UI thread. At 100% it renames the
 * temporary file to its final path and shows a done state. onError dismisses the dialog and may
 * notify the listener, and the close button either hands over the finished model or cancels the
 * download.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallavan.vmaker21.model.BaseModel;
import com.dallavan.vmaker21.model.FrameModel;
import com.dallavan.vmaker21.model.MusicModel;
import com.dallavan.vmaker21.model.ThemeModel;
import com.bstech.slideshow.videomaker.R;

import java.io.File;

import app.media2.ClickGuard;
import app.media2.FileDownloader;
import app.media2.ImageLoader;
import app.media2.NativeAdHelper;
import app.ui.base.BaseBottomSheetDialog;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class DownloadProgressDialog extends BaseBottomSheetDialog implements
        FileDownloader.DownloadListener,
        View.OnClickListener
{
    public final String TAG = DownloadProgressDialog.class.getSimpleName();

    public interface DownloadDialogListener {
        void onDownloadDone(BaseModel baseModel);
        void onDownloadError(BaseModel baseModel, boolean isStop);
    }

    /**
     * Set through setDownloadListener, not newInstance, and every use checks it for null.
     */
    public DownloadDialogListener listener;

    public static String ARG_MODEL = "dw.key.theme.model";
    /**
     * Set by onProgress at 100%. The close button reads it to choose between delivering the result
     * and cancelling.
     */
    public boolean downloadDone = false;
    /**
     * Set only when the user closes before completion. It is passed to onDownloadError as the
     * isStop flag.
     */
    public boolean cancelled = false;
    public BaseModel baseModel;
    public TextView percentText;
    public TextView titleText;
    public ProgressBar progressBar;
    public ImageView thumbnail;
    /**
     * Kept so that onDestroy can unregister this dialog from the task even if no completion or
     * error callback arrived.
     */
    private FileDownloader.DownloadTask currentTask;

    public static DownloadProgressDialog newInstance(BaseModel model) {
        DownloadProgressDialog fragment = new DownloadProgressDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MODEL, model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_download_progress;
    }

    @Override
    public void setupViews() {
        progressBar = (ProgressBar) findChildView(R.id.progress_download);
        percentText = (TextView) findChildView(R.id.tv_percent);
        titleText = (TextView) findChildView(R.id.tv_video_title);
        thumbnail = (ImageView) findChildView(R.id.iv_thumbnail);
    }

    @Override
    public void setupListeners() {
        findChildView(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        requireDialog().getWindow().setLayout(-1, -2);
    }

    @Override
    public void loadData() {
        // Relies on setupViews having already assigned titleText and thumbnail. A model of none of
        // the three handled types gets no thumbnail and starts no download.
        if (getArguments() == null) {
            dismissAllowingStateLoss();
            return;
        }
        baseModel = getArguments().getParcelable(ARG_MODEL);
        NativeAdHelper.showCachedAd(getContext(), requireView(), R.id.container_ad_native);

        // Back presses and outside taps no longer close the sheet, so the user closes it through
        // onClick, which either cancels or delivers the result.
        requireDialog().setCancelable(false);
        titleText.setText(requireContext().getResources().getString(R.string.downloading) + "...");

        if (baseModel instanceof ThemeModel) {
            ThemeModel theme = (ThemeModel) baseModel;
            ImageLoader.loadImageWithSizeNoFade(
                requireContext(),
                R.drawable.iv_transition_default,
                theme.getResThumbnail(),
                300,
                300,
                thumbnail
            );
            String tmpPath = theme.getPathFileTemp();
            FileDownloader.DownloadTask task = new FileDownloader.DownloadTask(theme.getUrl(), tmpPath);
            currentTask = task;
            // This dialog is registered as the task's listener before the task is enqueued, so the
            // first progress callback has a receiver.
            FileDownloader.startIfNeeded(requireContext(), tmpPath);
            FileDownloader.instance.addListener(task, this);
            FileDownloader.instance.enqueue(task);
        } else if (baseModel instanceof MusicModel) {
            MusicModel music = (MusicModel) baseModel;
            com.bumptech.glide.Glide.with(context)
                    .asBitmap()
                    .load(music.getThumb())
                    .override(300,300)
                    .error(R.drawable.music)
                    .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(10))
                    .into(thumbnail);

            String tmpPath = music.getPathFileTemp();
            // For music, the download source is getOnlineFilename, not a getUrl call as for
            // themes.
            FileDownloader.DownloadTask task = new FileDownloader.DownloadTask(music.getOnlineFilename(), tmpPath);
            currentTask = task;
            FileDownloader.startIfNeeded(requireContext(), music.getPathFileTemp());
            FileDownloader.instance.addListener(task, this);
            FileDownloader.instance.enqueue(task);
        } else if (baseModel instanceof FrameModel) {
            FrameModel frameModel = (FrameModel) baseModel;

            com.bumptech.glide.Glide.with(context)
                    .asBitmap()
                    .load(frameModel.thumbUrl)
                    .override(300,300)
                    .error(R.drawable.music)
                    .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(10))
                    .into(thumbnail);

            String tmpPath = frameModel.storageTempPath;
            FileDownloader.DownloadTask task = new FileDownloader.DownloadTask(frameModel.downloadUrl, tmpPath);
            currentTask = task;
            FileDownloader.startIfNeeded(requireContext(), frameModel.storageTempPath);
            FileDownloader.instance.addListener(task, this);
            FileDownloader.instance.enqueue(task);
        }
    }

    @Override
    public void onClick(View view) {
        // A tap is ignored when ClickGuard reports a double click.
        if (ClickGuard.isDoubleClick()) return;
        if (view.getId() == R.id.iv_close) {
            // After completion, closing delivers the model. A theme is first set to status 8,
            // which replaces the 0 that onProgress set.
            if (downloadDone) {
                if (listener != null) {
                    if (baseModel instanceof ThemeModel) {
                        ((ThemeModel) baseModel).setStatus(8);
                    }
                    listener.onDownloadDone(baseModel);
                }
                dismiss();
            } else {
                // Before completion, closing marks the download as user-stopped, so any later
                // onDownloadError reports isStop as true.
                cancelled = true;
                FileDownloader.getInstance().cancel();
                if (requireDialog().isShowing()) {
                    dismiss();
                }
            }
        }
    }

    /**
     * Fades the progress bar and percent text out over 1.2 s after a 0.2 s delay. Fill-after keeps
     * both hidden once the animation ends, and one Animation object drives both views.
     */
    public final void fadeOutProgress() {
        AlphaAnimation fadeOut = new AlphaAnimation(
                1.0f,
                0.0f);
        fadeOut.setDuration(1200);
        fadeOut.setStartOffset(200);
        fadeOut.setFillAfter(true);

        progressBar.startAnimation(fadeOut);
        percentText.startAnimation(fadeOut);
    }

    private void showDownloadDone() {
        titleText.setText(requireContext().getString(R.string.done));
        titleText.setTextColor(requireContext().getColor(R.color.ori));
        fadeOutProgress();
    }

    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        percentText.setText(progress + "%");
    }

    private void dismissDialog(){
        // Guards against the fragment having been detached, or its dialog being gone, before the
        // posted runnable runs.
        if (isAdded() && getDialog() != null) {
            getDialog().dismiss();
        }
    }

    public void setDownloadListener(DownloadDialogListener downloadListener) {
        this.listener = downloadListener;
    }

    @Override
    public void onProgress(int percent, FileDownloader.DownloadTask downloadTask) {
        // Views are only touched inside runOnUiThread because this callback may come from the
        // downloader's thread. The renaming below runs on the calling thread.
        android.app.Activity progressActivity = getActivity();
        if (progressActivity != null) {
            progressActivity.runOnUiThread(() -> updateProgress(percent));
        }
        
        // Any percent of 100 or more counts as done. Each type's temporary file is renamed to its
        // final path, and themes and music also get status 0, while frames get no status.
        if (percent >= 100){
            FileDownloader.getInstance().removeListener(downloadTask);

            downloadDone = true;
            if (baseModel instanceof ThemeModel) {
                ThemeModel theme = (ThemeModel) baseModel;
                File fileTmp = new File(theme.getPathFileTemp());
                fileTmp.renameTo(new File(theme.getPathFile()));
                theme.setStatus(0);
            } else if (baseModel instanceof MusicModel) {
                MusicModel music = (MusicModel) baseModel;
                File fileTmp = new File(music.getPathFileTemp());
                fileTmp.renameTo(new File(music.getPath()));
                music.setStatus(0);
            } else if (baseModel instanceof FrameModel) {
                FrameModel frameModel = (FrameModel) baseModel;
                File fileTmp = new File(frameModel.storageTempPath);
                fileTmp.renameTo(new File(frameModel.storagePath));
            }

            // The activity is fetched again because the dialog may have detached during the file
            // work.
            android.app.Activity doneActivity = getActivity();
            if (doneActivity != null) {
                doneActivity.runOnUiThread(() -> showDownloadDone());
            }
        }
    }

    @Override
    public void onError(int reason, FileDownloader.DownloadTask downloadTask) {
        // Every error removes the listener and dismisses the dialog. The listener callback is
        // skipped when reason is 0 or no listener is set.
        FileDownloader.getInstance().removeListener(downloadTask);
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> dismissDialog());
        }
        if (listener != null && reason != 0) {
            listener.onDownloadError(baseModel, cancelled);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the task this dialog started, whether or not it finished. currentTask stays
        // null if loadData returned early or met an unhandled model type.
        if (currentTask != null) {
            FileDownloader.getInstance().removeListener(currentTask);
        }
        super.onDestroy();
    }
}

/*
 * Shows saved videos as rounded thumbnails with their duration and switches between two modes held
 * in selectMode. In normal mode each cell shows a more button that hands the video and
 * renameListener to OnMoreClickListener, and a tap calls onVideoClick. In select mode the more
 * button is hidden, a check mark mirrors the item's selected flag, and a tap flips that flag and
 * reports it through onVideoSelected. Selection lives on the VideoModel objects themselves, not in
 * the adapter.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.VideoOptionsSheet;

import com.dallavan.vmaker21.model.MusicModel;
import com.dallavan.vmaker21.model.VideoModel;
import com.bstech.slideshow.videomaker.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.File;
import java.util.List;

/**
 * Adapter for video gallery grid.
 * Displays video thumbnails with duration.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {
    private final String TAG = VideoListAdapter.class.getSimpleName();
    private Context context;
    private List<VideoModel> videos;
    private OnVideoSelectionListener listener;
    private OnMoreClickListener moreListener;
    /**
     * Read during binding and on each tap; setSelectMode changes it without notifying, so rows
     * already on screen keep their old look until they are rebound.
     */
    private boolean selectMode = false;
    private VideoOptionsSheet.VideoOptionsListener renameListener;

    public VideoListAdapter(Context context, List<VideoModel> videos,
                            OnVideoSelectionListener listener, OnMoreClickListener moreItemListener, VideoOptionsSheet.VideoOptionsListener renameListener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
        this.renameListener = renameListener;
        this.moreListener = moreItemListener;
    }

    /**
     * Only the models' flags change; check marks on screen update when the caller refreshes the
     * adapter.
     */
    public void selectAllItems(boolean selectAll) {
        if (videos == null) {
            return;
        }
        for (VideoModel model : videos) {
            model.setSelected(selectAll);
        }
    }

    @Override
    public int getItemCount() {
        if (videos != null) {
            return videos.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        final VideoModel video = videos.get(position);
        if (video == null) {
            return;
        }

        if (selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.moreButton.setVisibility(View.GONE);
            holder.checkBox.setSelected(video.isSelected());
        } else {
            holder.checkBox.setVisibility(View.GONE);
            // Binding in normal mode clears the flag, so after leaving select mode, earlier
            // choices are dropped for every row that gets rebound.
            video.setSelected(false);
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreListener.onMoreClick(video, renameListener);
                }
            });
        }

        // Load video thumbnail using Glide
        final String thumbnailPath = new File(video.getArtUri()).exists()
                ? video.getArtUri()
                : video.getPath();
        // The thumbnail comes from the art file when it exists on disk and otherwise from the
        // video path; it is decoded at 400 by 400, center-cropped, then given 20-pixel rounded
        // corners.
        Glide.with(context)
                .asBitmap()
                .load(thumbnailPath)
                .override(400, 400)
                .transform(new CenterCrop(), new RoundedCorners(20))
                .into(holder.thumbnail);

        // Set video duration
        holder.durationText.setText(MusicModel.formatShortDuration(video.getDuration()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is checked at tap time, not bind time, so a row bound in normal mode
                // but tapped after setSelectMode(true) toggles selection even though its check
                // mark is hidden.
                if (selectMode) {
                    // Flipping the flag and then reading it back keeps the check mark in step with
                    // the model: tapping a selected video unselects it and clears its mark.
                    video.setSelected(!video.isSelected());
                    holder.checkBox.setSelected(video.isSelected());
                    listener.onVideoSelected(video);
                } else {
                    listener.onVideoClick(video);
                }

            }
        });
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = ViewInflater.inflate(parent, R.layout.item_video, parent, false);
        return new VideoViewHolder(v);
    }

    /**
     * Replaces the list reference and rebinds every row; a null list shows nothing because
     * getItemCount treats it as empty.
     */
    public void setVideos(List<VideoModel> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    /**
     * ViewHolder for a video item.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView durationText;
        private ImageView moreButton;
        private ImageView checkBox;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_album);
            durationText = itemView.findViewById(R.id.tv_duration);
            moreButton = itemView.findViewById(R.id.album_more);
            checkBox = itemView.findViewById(R.id.iv_select);
        }
    }

    public interface OnVideoSelectionListener {
        void onVideoClick(VideoModel video);

        void onVideoSelected(VideoModel video);
    }

    public interface OnMoreClickListener {
        void onMoreClick(VideoModel video, VideoOptionsSheet.VideoOptionsListener listener);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

}

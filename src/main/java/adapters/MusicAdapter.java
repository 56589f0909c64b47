/*
 * Shows picked MusicModel tracks as rows with artwork, a title and a trimmed duration, and
 * forwards the delete icon and row taps to an OnMusicListener. A shared loading flag, set by the
 * owner through setLoading, blocks both actions and shows a please-wait toast while it is true.
 * Owners can swap the list with setMusics. They can also call notifyItemChanged with PAYLOAD_KEY,
 * so only the duration text is redrawn after a track's start or end changes.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media2.ClickGuard;
import app.media2.GlobalToast;
import app.media2.ImageLoader;
import app.media2.ResourceUtil;

import com.dallavan.vmaker21.model.MusicModel;
import com.bstech.slideshow.videomaker.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {

    /**
     * Payload object matched with equals in the three-argument onBindViewHolder; any other payload
     * is ignored there.
     */
    public static String PAYLOAD_KEY = "dw.keys.payload";
    private List<MusicModel> musics;
    private OnMusicListener listener;
    private Context context;

    /**
     * True while the owner reports work in progress; the delete icon and the row tap both check it
     * when clicked, not when bound.
     */
    private boolean loading;

    public MusicAdapter(Context mContext, List<MusicModel> musics) {
        this.musics = musics;

        this.context = mContext;
    }

    @NonNull
    @Override
    public MusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = ViewInflater.inflate(parent,R.layout.item_music, parent, false);
        return new MusicViewHolder(itemView);
    }

    /**
     * Replaces the list reference and rebinds every row, since no per-item change is computed.
     */
    public void setMusics(List<MusicModel> musics) {
        this.musics = musics;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return musics != null ? musics.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull MusicViewHolder holder, @NonNull int position) {
        final MusicModel model = musics.get(position);
        if (model == null) return;
        // Online tracks get a title from ResourceUtil, which is passed the localized key and the
        // plain title, plus a cached 300 by 300 thumbnail. Local tracks show their raw title and
        // their album art, falling back to the music drawable on error.
        if (model.isOnline()) {
            final String title = ResourceUtil.getStringResource(context, model.getLocalized(), model.getTitle());
            holder.getTitleView().setText(title);
            ImageLoader.loadCachedImageWithListener(context, R.drawable.music, model.getThumb(),300,300, null, holder.musicImage);
        } else {
            holder.getTitleView().setText(model.getTitle());
            Glide
                    .with(context)
                    .asBitmap()
                    .load(model.getArtUri())
                    .error(R.drawable.music)
                    .override(300, 300)
                    .transform(new CenterCrop(), new RoundedCorners(20))
                    .into(holder.musicImage);
        }
        // The shown length is the trimmed span, not the file length: startPos 2000 and endPos
        // 62000 give 60000, which formatDuration formats together with the hasHours flag for that
        // value.
        long duration = model.getEndPos() - model.getStartPos();
        holder.getDurationView().setText(MusicModel.formatDuration(duration, MusicModel.hasHours(duration)));
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loading) {
                    GlobalToast.showResText(context, R.string.please_wait);
                    return;
                }
                if (listener != null) {
                    // The index is read when the icon is tapped, so it reflects rows added or
                    // removed after this bind.
                    listener.onMusicDelete(holder.getBindingAdapterPosition());
                }
            }
        });
        // Row taps go through onLoadingClick, which also filters double taps.
        holder.itemView.setOnClickListener(this::onLoadingClick);
    }

    @Override
    public void onBindViewHolder(@NonNull MusicViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind was requested.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the duration is refreshed for the payload key
            for (Object payload : payloads) {
                if (payload.equals(PAYLOAD_KEY)) {
                    // The model is looked up by the holder's current absolute position rather than
                    // by the position argument.
                    final MusicModel model = musics.get(holder.getAbsoluteAdapterPosition());
                    long duration = model.getEndPos() - model.getStartPos();
                    holder
                            .getDurationView().setText(MusicModel.formatDuration(duration, MusicModel.hasHours(duration)));
                    break;
                }
            }
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * A double tap is dropped before the loading check, so it produces no second toast.
     */
    private void onLoadingClick(View view) {
        if (ClickGuard.isDoubleClick()) return;
        if (loading) {
            GlobalToast.showResText(context, R.string.please_wait);
            return;
        }
        if (listener != null) listener.onLoadingTapped();
    }

    public void setOnMusicListener(OnMusicListener onMusicAdapterListener) {
        this.listener = onMusicAdapterListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public interface OnMusicListener {
        void onMusicDelete(int itemIndex);

        void onLoadingTapped();
    }

    public class MusicViewHolder extends RecyclerView.ViewHolder {
        private ImageView musicImage;
        private TextView titleView;
        private TextView durationView;
        private ImageView deleteIcon;

        public MusicViewHolder(@NonNull View itemView) {
            super(itemView);
            musicImage = itemView.findViewById(R.id.music_img);
            titleView = itemView.findViewById(R.id.music_title);
            durationView = itemView.findViewById(R.id.tv_music_duration);
            deleteIcon = itemView.findViewById(R.id.iv_delete);
        }

        public ImageView getMusicImage() {
            return musicImage;
        }

        public ImageView getDeleteIcon() {
            return deleteIcon;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getDurationView() {
            return durationView;
        }
    }
}

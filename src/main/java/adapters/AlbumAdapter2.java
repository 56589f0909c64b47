/*
 * Shows a list of MusicAlbum items as rows with a rounded thumbnail, a title and a song count, and
 * reports the tapped row's album to an OnAlbumListener. The list, listener and context are set
 * once in the constructor. RecyclerView then calls getItemCount, onCreateViewHolder and
 * onBindViewHolder, and each bind fills the holder's views from the album at that position.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.MusicAlbum;

import com.bstech.slideshow.videomaker.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.List;

public class AlbumAdapter2 extends RecyclerView.Adapter<AlbumAdapter2.AlbumViewHolder> {

    /**
     * Kept by reference, not copied; a null list makes getItemCount return 0, so nothing is bound.
     */
    private List<MusicAlbum> albums;
    private OnAlbumListener listener;
    private Context context;

    public AlbumAdapter2(Context context, List<MusicAlbum> mListMusic, OnAlbumListener listener) {
        this.context = context;
        this.albums = mListMusic;
        this.listener = listener;
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent,R.layout.item_music_album, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return albums != null ? albums.size() : 0;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        final MusicAlbum album = albums.get(position);
        // A null entry returns before any view is touched, so a recycled row keeps whatever it
        // showed before.
        if (album == null) return;

        // The default album drawable goes into its own ImageView, and the album art below goes
        // into albumThumb; both are center-cropped and given corners of radius 20.
        Glide.with(context)
                .asBitmap()
                .load(R.drawable.ic_album_default)
                .transform(new CenterCrop(), new RoundedCorners(20))
                .into(holder.getDefaultAlbumThumb());

        Glide.with(context)
                .asBitmap()
                .load(album.getArtUri())
                .transform(new CenterCrop(), new RoundedCorners(20))
                .into(holder.albumThumb);

        holder.albumTitle.setText(album.getAlbumTitle());
        // Built as the count, a space and the localized songs string, so a count of 12 shows as 12
        // followed by that string.
        holder
                .songCountView.setText(new StringBuilder("")
                .append(album.getSongCount()).append(" ").append(context.getResources().getString(R.string.songs)).toString());

        // The click handler captures the album from this bind, and the listener is called without
        // a null check, so a non-null listener must be passed to the constructor.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAlbumClick(album);
            }
        });
    }

    /**
     * Looks up the four child views once, so later binds do not search the row layout again.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView albumThumb;
        private ImageView defaultAlbumThumb;
        private TextView albumTitle;
        private TextView songCountView;

        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            albumThumb = itemView.findViewById(R.id.iv_album_thumb);
            defaultAlbumThumb = itemView.findViewById(R.id.iv_album_thumb_default);

            albumTitle = itemView.findViewById(R.id.tv_album_title);
            songCountView = itemView.findViewById(R.id.tv_num_of_songs);
        }

        public ImageView getAlbumThumb() {
            return albumThumb;
        }

        public ImageView getDefaultAlbumThumb() {
            return defaultAlbumThumb;
        }


        public TextView getAlbumTitle() {
            return albumTitle;
        }

        public TextView getSongCountView() {
            return songCountView;
        }
    }

    /**
     * Receives the MusicAlbum of the tapped row.
     */
    public interface OnAlbumListener {
        void onAlbumClick(MusicAlbum album);
    }
}

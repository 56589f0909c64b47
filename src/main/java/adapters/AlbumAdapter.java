/*
 * Shows a list of albums, each with a rounded thumbnail, a title and a photo count, and keeps a
 * single selection that is reported to an AlbumListener. Every position whose remainder modulo 7
 * is 1 gets the ad layout and a native ad load. Because AdHolder extends AlbumHolder, the same
 * album binding then runs on that row with the album at that index. The selection is kept in two
 * places, each item's selected flag and selectedPosition, and the click handler updates both
 * before it refreshes the old and new rows.
 */
package adapters;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdLoader2;
import app.media2.MediaUriUtils;
import app.model.SelectableItem;

import com.bstech.slideshow.videomaker.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import androidx.core.content.ContextCompat;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder> {

    /**
     * getItemViewType returns this value for every position that is not an ad slot.
     */
    private static final int VIEW_TYPE_ALBUM = 0;
    private Context context;
    private List<SelectableItem> albums;
    /**
     * Starts at 0, so the first click clears the selected flag of item 0 whether or not item 0 was
     * marked.
     */
    private int selectedPosition = 0;
    private AlbumListener listener;

    public interface AlbumListener{
        void onAlbumSelected(SelectableItem album);
    }

    public class AlbumHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private ImageView checkIcon;
        private TextView titleText;
        private TextView countText;

        public AlbumHolder(View root) {
            super(root);
            thumbnail = root.findViewById(R.id.iv_thumbnail);
            checkIcon = root.findViewById(R.id.iv_check);
            titleText = root.findViewById(R.id.tv_title);
            countText = root.findViewById(R.id.tv_number_pic);
        }
    }

    private static final int VIEW_TYPE_AD = 1;

    /**
     * Subclasses AlbumHolder so that onBindViewHolder can fill the album views on ad rows too; the
     * ad view is looked up under R.id.ad_view.
     */
    public class AdHolder extends AlbumHolder {

        private NativeAdView adView;

        public AdHolder(@NonNull View root) {
            super(root);
            adView = root.findViewById(R.id.ad_view);
        }
    }

    public AlbumAdapter(Context context, List<SelectableItem> albumList, AlbumListener listener) {
        this.context = context;
        this.albums = albumList;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumHolder holder, int position) {

        // The ad loads on every bind of an ad row, including rebinds caused by notifyItemChanged.
        // The method does not return afterwards and goes on to bind the album at the same index.
        if (getItemViewType(position) == VIEW_TYPE_AD) {
            AdLoader2.loadNativeAd(
                    context,
                    ((AdHolder) holder).adView,
                    false
            );
        }
        SelectableItem album = albums.get(position);
        // The row image is fetched by the item's thumbnail id.
        Uri albumArt = MediaUriUtils.getMediaUri(album.getThumbId(),1);

        // The image is decoded at 300 by 300, center-cropped and then given 15 px rounded corners,
        // in that order.
        Glide.with(context)
                .asBitmap()
                .override(300,300)
                .transform(new CenterCrop(), new RoundedCorners(15))
                .load(albumArt)
                .into(holder.thumbnail);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The old item is cleared before the new one is marked, so this path leaves at
                    // most one selected flag set.
                    albums.get(selectedPosition).setSelected(false);
                    album.setSelected(true);
                    // W is called with the old position, then with the new one read from
                    // holder.getBindingAdapterPosition().
                    notifyItemChanged( selectedPosition);
                    selectedPosition = holder.getBindingAdapterPosition();
                    // The new position is read when the click happens rather than kept from bind
                    // time, so the refreshed row is the one the holder shows now.
                    notifyItemChanged( selectedPosition);
                    if (listener != null){
                        listener.onAlbumSelected(album);
                    }
            }
        });
        holder.titleText.setText(album.getTitle());
        // For example, a total of 12 gives "12 " followed by the photos string.
        String content = album.getTotal() + " " + context.getString(R.string.photos);
        holder.countText.setText(content);

        // Both branches set all three views, because a recycled holder otherwise keeps the icon
        // and colors of the row it showed before.
        if (album.isSelected()){
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.titleText.setTextColor(ContextCompat.getColor(context,R.color.ori));
            holder.countText.setTextColor(ContextCompat.getColor(context,R.color.ori));
        }else {
            holder.checkIcon.setVisibility(View.GONE);
            holder.titleText.setTextColor(ContextCompat.getColor(context,R.color.white));
            holder.countText.setTextColor(ContextCompat.getColor(context,R.color.white));
        }
    }

    @NonNull
    @Override
    public AlbumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder type must match viewType, because onBindViewHolder casts to AdHolder for ad
        // rows.
        if (viewType == VIEW_TYPE_AD) {
            View view = ViewInflater.inflate(parent,R.layout.item_gallery_album_ads, parent, false);
            return new AdHolder(view);
        } else {
            View view = ViewInflater.inflate(parent,R.layout.item_gallery_album, parent, false);
            return new AlbumHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, positions 1, 8 and 15 give a remainder of 1 and become ads, while positions
        // 0, 7 and 14 stay albums.
        return position % 7 == 1 ? VIEW_TYPE_AD : VIEW_TYPE_ALBUM;
    }
}

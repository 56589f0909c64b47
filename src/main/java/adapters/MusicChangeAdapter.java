/*
 * Shows a music list in a RecyclerView. Every sixth row, starting at position 1, uses an ad layout
 * that also loads a native ad. A full bind fills the thumbnail, title, duration and the download
 * and watch-ads markers of each row. A bind with the download payload refreshes only those two
 * markers. filter() narrows the shown list by title against a copy taken at construction, and a
 * click reports the item and its position to the MusicSelectListener.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdLoader2;
import app.media2.ClickGuard;
import app.media2.ImageLoader;
import app.media2.ResourceUtil;

import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.model.MusicModel;
import com.bstech.slideshow.videomaker.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class MusicChangeAdapter extends RecyclerView.Adapter<MusicChangeAdapter.MusicHolder> {
    public final String TAG = MusicChangeAdapter.class.getSimpleName();
    /**
     * Payload key for notifyItemChanged calls that only need the download and watch-ads views
     * redrawn, without reloading thumbnails or the native ad.
     */
    public static final String PAYLOAD_DOWNLOAD = "dw.key.payload.download.music";
    public Context context;
    public List<MusicModel> musicList;
    /**
     * Unfiltered snapshot used as the source for filter(); it is filled once in the constructor
     * and setMusicList does not change it.
     */
    public List<MusicModel> allMusic;
    public static final int VIEW_TYPE_MUSIC = 0;
    public static final int VIEW_TYPE_AD = 1;

    public MusicSelectListener listener;

    /**
     * musicList keeps the caller's list by reference, so filter() later clears and refills that
     * same list, while allMusic gets its own copy of the starting items.
     */
    public MusicChangeAdapter(Context context, List<MusicModel> mListMusic, MusicSelectListener listener) {
        this.context = context;
        this.musicList = mListMusic;
        allMusic = new ArrayList<>();
        allMusic.addAll(mListMusic);
        this.listener = listener;
    }
    /**
     * Replaces only the shown list and redraws everything; filtering still draws from the snapshot
     * taken in the constructor.
     */
    public void setMusicList(List<MusicModel> mListMusic) {
        this.musicList = mListMusic;
        notifyDataSetChanged();
    }

    // 0 -> MUSIC, 1 -> ADS
    @Override
    public int getItemViewType(int position) {
        // Positions 1, 7, 13, … give remainder 1 and use the ad layout; all other positions, such
        // as 0 and 6, use the plain music row.
        return position % 6 == 1 ? VIEW_TYPE_AD : VIEW_TYPE_MUSIC;
    }

    public List<MusicModel> getAllMusic() {
        return allMusic;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return musicList != null ? musicList.size() : 0;
    }

    @NonNull
    @Override
    public MusicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // AdMusicHolder extends MusicHolder, so both branches return a holder that
        // onBindViewHolder can fill the same way.
        if (viewType == VIEW_TYPE_AD) {
            view = ViewInflater.inflate(parent, R.layout.item_music_change_ads, parent, false);
            return new AdMusicHolder(view);
        } else {
            view = ViewInflater.inflate(parent, R.layout.item_music_change, parent, false);
            return new MusicHolder(view);
        }
    }

    /**
     * Matches case-insensitively anywhere in the title. For example, "rock" keeps "Soft Rock
     * Intro", and empty text restores every item from allMusic.
     */
    public void filter(String text) {
        List<MusicModel> filteredList = new ArrayList<>();
        if (text.isEmpty()) {
            filteredList.addAll(allMusic);
        } else {
            for (MusicModel model : allMusic) {
                if (model.getTitle().toLowerCase().contains(text.toLowerCase())) {
                    filteredList.add(model);
                }
            }
        }
        // Fills the existing list in place rather than assigning a new one, so every holder of
        // that list reference sees the filtered contents.
        musicList.clear();
        musicList.addAll(filteredList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final @NonNull MusicHolder holder, int position) {
        final MusicModel music = musicList.get(position);
        // A null entry leaves the recycled row with whatever it showed from its previous binding.
        if (music == null) return;

        // Online tracks show the download icon until a file exists at their path. The watch-ads
        // marker also appears only when the app is not purchased and the track is flagged for
        // reward ads. Local tracks hide both.
        if (music.isOnline()) {
            if (new File(music.getPath()).exists()) {
                holder.getDownloadView().setVisibility(View.GONE);
                holder.watchAdsView.setVisibility(View.GONE);
            } else {
                holder.getDownloadView().setVisibility(View.VISIBLE);
                if (!MyApplication.isPurchased && music.isRewardAds()) {
                    holder.watchAdsView.setVisibility(View.VISIBLE);
                } else {
                    holder.watchAdsView.setVisibility(View.GONE);
                }
            }
        } else {
            holder.getDownloadView().setVisibility(View.GONE);
            holder.watchAdsView.setVisibility(View.GONE);
        }

        final int viewType = getItemViewType(position);
        // Ad rows still show the music item at their position; a native ad is requested into
        // adView on every bind of such a row.
        if (viewType == VIEW_TYPE_AD) {
            AdLoader2.loadNativeAd(context, ((AdMusicHolder) holder).adView, false);
        }

        // Online tracks load their thumb through the cached image loader. Local tracks load their
        // art URI with Glide at 300×300, center-cropped with 20-pixel rounded corners, falling
        // back to the music drawable on error.
        if (music.isOnline()) {
            ImageLoader.loadCachedImageWithListener(context, R.drawable.music, music.getThumb(), 300, 300, null, holder.getThumbView());
        } else {
            Glide.with(context)
                    .asBitmap()
                    .load(music.getArtUri())
                    .override(300, 300)
                    .error(R.drawable.music)
                    .transform(new CenterCrop(), new RoundedCorners(20))
                    .into(holder.getThumbView());

        }
        if (music.isOnline()) {
            // Online tracks resolve a localized string by the key from getLocalized, using the
            // plain title as the fallback.
            String titleOff = music.getTitle();
            String titleLan = music.getLocalized();
            String title = ResourceUtil.getStringResource(context, titleLan, titleOff);
            holder.getTitleView().setText(title);
        } else {
            holder.getTitleView().setText(music.getTitle());
        }
        // The artist view is filled with the formatted duration, not an artist name.
        holder.getArtistView().setText(music.getFormattedDuration());

        // The listener captures this bind's model, so a click reports the item that was bound
        // here.
        holder.clickArea.setOnClickListener(view -> onItemClick(music, holder, view));
    }

    @Override
    public void onBindViewHolder(@NonNull MusicHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, which is delegated to the two-argument
        // overload.
        if (!payloads.isEmpty()) {
            // only the download payload refreshes the download state; other payloads are ignored
            boolean hasDownloadPayload = false;
            for (Object payload : payloads) {
                if (payload.equals(PAYLOAD_DOWNLOAD)) {
                    hasDownloadPayload = true;
                    break;
                }
            }

            if (hasDownloadPayload) {
                // The holder's current adapter position is read here rather than the position
                // argument, and the visibility rules match the full bind.
                final int pos = holder.getAbsoluteAdapterPosition();
                final MusicModel music = musicList.get(pos);
                if (music.isOnline()) {
                    if (new File(music.getPath()).exists()) {
                        holder.getDownloadView().setVisibility(View.GONE);
                        holder.watchAdsView.setVisibility(View.GONE);
                    } else {
                        holder.getDownloadView().setVisibility(View.VISIBLE);
                        if (!MyApplication.isPurchased && music.isRewardAds()) {
                            holder.watchAdsView.setVisibility(View.VISIBLE);
                        } else {
                            holder.watchAdsView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.getDownloadView().setVisibility(View.GONE);
                    holder.watchAdsView.setVisibility(View.GONE);
                }
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    private void onItemClick(MusicModel music, MusicHolder holder, View view) {
        // Repeated taps within the guard's window are dropped, so the listener is not called twice
        // for one selection.
        if (ClickGuard.isDoubleClick()) return;

        listener.onMusicSelected(music, holder.getBindingAdapterPosition());
    }

    public class MusicHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage, downloadIcon;
        public TextView titleText, artistText;
        public View clickArea, watchAdsView;

        public MusicHolder(@NonNull View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.img_music_change);
            downloadIcon = itemView.findViewById(R.id.iv_download);
            titleText = itemView.findViewById(R.id.text_music_change_title);
            artistText = itemView.findViewById(R.id.tv_artist_name);
            watchAdsView = itemView.findViewById(R.id.view_watch_ads);
            clickArea = itemView.findViewById(R.id.view_click);
        }

        public ImageView getThumbView() {
            return thumbImage;
        }

        public ImageView getDownloadView() {
            return downloadIcon;
        }

        public TextView getTitleView() {
            return titleText;
        }

        public TextView getArtistView() {
            return artistText;
        }

        public View getClickView() {
            return clickArea;
        }

        public View getAdsView() {
            return watchAdsView;
        }
    }

    /**
     * Adds the NativeAdView that the ad layout carries; the music row views are still looked up by
     * the parent constructor.
     */
    public class AdMusicHolder extends MusicHolder {
        public NativeAdView adView;

        public AdMusicHolder(@NonNull View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ad_view);
        }
    }

    public interface MusicSelectListener {
        /**
         * The position passed is the binding adapter position at click time.
         */
        void onMusicSelected(MusicModel music, int position);
    }
}

/*
 * Shows downloadable TemplateModel entries as thumbnails. Each row shows download icons while its
 * file is absent, and a watch-ads badge when it is reward-locked for a user who has not purchased.
 * Binding loads the thumbnail through ImageLoader with a listener that hides a loading indicator
 * when the request finishes, whether it succeeds or fails. A row tap passes the model to an
 * OnTemplateListener after a double-tap filter. Owners can refresh only the download and reward
 * markers by notifying a row with PAYLOAD_TEMPLATE, or replace the whole list with setTemplates.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdLoader2;
import app.media2.ClickGuard;
import app.media2.ImageLoader;

import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.model.TemplateModel;
import com.bstech.slideshow.videomaker.R;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder> {
    private static final String TAG = "r0";
    /**
     * Payload object compared with equals in the partial bind; other payloads cause no change.
     */
    public static final String PAYLOAD_TEMPLATE = "dw.key.payload.template";
    public Context context;
    private static final int TYPE_ITEM = 0, TYPE_AD = 1;

    /**
     * May be null, in which case getItemCount reports 0.
     */
    private List<TemplateModel> templates;

    public TemplateAdapter(Context ctx, List<TemplateModel> models) {
        context = ctx;
        templates = models;
    }

    /**
     * Optional; without it, taps still pass the double-tap filter but reach no listener.
     */
    private OnTemplateListener listener;

    public void setOnTemplateListener(OnTemplateListener onTemplateListener) {
        listener = onTemplateListener;
    }

    @NonNull
    @Override
    public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;

        // The viewType argument is not read; every row inflates the same item layout.
        itemView = ViewInflater.inflate(parent,R.layout.item_template, parent, false);
        return new TemplateViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
        final TemplateModel model = templates.get(position);
        if (model == null) return;

        if (getItemViewType(position) == TYPE_AD) {
            AdTemplateViewHolder adHolder = (AdTemplateViewHolder) holder;
            adHolder.roundAdView.setVisibility(View.VISIBLE);
            AdLoader2.loadNativeAd(context, adHolder.adView,false);
        }

        // The download markers reflect the file on disk at bind time. After a download, the owner
        // must rebind the row, for example with the template payload, before they disappear.
        if (new File(model.getPathFile()).exists()) {
            holder.getDownloadIcon().setVisibility(View.INVISIBLE);
            holder.getDownArrowIcon().setVisibility(View.INVISIBLE);
        } else {
            holder.getDownloadIcon().setVisibility(View.VISIBLE);
            holder.getDownArrowIcon().setVisibility(View.VISIBLE);
        }

        // The badge depends on the global purchase flag as well as on the model, so a purchase
        // clears it only on rows rebound afterwards.
        if (!MyApplication.isPurchased && model.isRewardAds()) {
            holder.getWatchAdsView().setVisibility(View.VISIBLE);
        } else {
            holder.getWatchAdsView().setVisibility(View.INVISIBLE);
        }

        // The loading indicator is hidden once the thumbnail is ready or fails to load
        holder.getLoadingView().setVisibility(View.VISIBLE);
        // Requests a 300 by 300 cached thumbnail, with temp_default passed as the default
        // drawable.
        ImageLoader.loadCachedImageWithListener(context, R.drawable.temp_default, model.getUrlThumbnail(), 300, 300,
                new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        holder.getLoadingView().setVisibility(View.INVISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        holder.getLoadingView().setVisibility(View.INVISIBLE);
                        return false;
                    }
                }, holder.getThumbnail());

        // The click handler captures the model from this bind.
        holder.itemView.setOnClickListener(v -> onTemplateClick(model, v));
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the download and reward state is refreshed for the template payload
            for (Object payload : payloads) {
                if (payload.equals(PAYLOAD_TEMPLATE)) {
                    // Reads the model at the holder's current absolute position; the thumbnail and
                    // click handler from the last full bind are left unchanged.
                    final TemplateModel model = templates.get(holder.getAbsoluteAdapterPosition());
                    if (new File(model.getPathFile()).exists()) {
                        holder.getDownloadIcon().setVisibility(View.INVISIBLE);
                        holder.getDownArrowIcon().setVisibility(View.INVISIBLE);
                    } else {
                        holder.getDownloadIcon().setVisibility(View.VISIBLE);
                        holder.getDownArrowIcon().setVisibility(View.VISIBLE);
                    }

                    if (!MyApplication.isPurchased && model.isRewardAds()) {
                        holder.getWatchAdsView().setVisibility(View.VISIBLE);
                    } else {
                        holder.getWatchAdsView().setVisibility(View.INVISIBLE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The view argument is not read; only the model reaches the listener.
     */
    private void onTemplateClick(TemplateModel model, View view) {
        if (ClickGuard.isDoubleClick()) return;
        if (listener != null) listener.onTemplateClick(model);
    }

    /**
     * Replaces the list reference and rebinds every row, so download and badge states are
     * recomputed from scratch.
     */
    public void setTemplates(List<TemplateModel> templates) {
        this.templates = templates;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return templates != null ? templates.size() : 0;
    }

    /**
     * Holds the thumbnail, the loading indicator, the watch-ads badge and the two download icons,
     * each looked up once per row.
     */
    public class TemplateViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private View loadingView;
        private View watchAdsView;
        private ImageView downloadIcon;
        private ImageView downArrowIcon;

        public TemplateViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.template_img);
            loadingView = itemView.findViewById(R.id.view_loading);
            watchAdsView = itemView.findViewById(R.id.view_watch_ads);
            downloadIcon = itemView.findViewById(R.id.iv_dload);
            downArrowIcon = itemView.findViewById(R.id.iv_down);
        }

        public ImageView getThumbnail() {
            return thumbnail;
        }

        public ImageView getDownloadIcon() {
            return downloadIcon;
        }

        public ImageView getDownArrowIcon() {
            return downArrowIcon;
        }

        public View getWatchAdsView() {
            return watchAdsView;
        }

        public View getLoadingView() {
            return loadingView;
        }
    }

    public class AdTemplateViewHolder extends TemplateViewHolder {
        private NativeAdView adView;
        private View roundAdView;

        public AdTemplateViewHolder(@NonNull View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ad_view);
            roundAdView = itemView.findViewById(R.id.round_view_ads);
        }
    }

    public interface OnTemplateListener {
        void onTemplateClick(TemplateModel model);
    }
}

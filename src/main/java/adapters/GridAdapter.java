/*
 * Binds a list of GridModel items to grid cells that each show a default icon chosen by the item's
 * type and, for reward items while the user is not premium, a watch-ads badge. Taps pass through
 * ClickGuard and then go to OnGridListener: a reward item for a non-premium user goes to
 * onWatchAdsClick with its current adapter position, and any other item goes to onGridItemClick.
 * The list is held by reference, so later changes to it appear only after the caller notifies the
 * adapter.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdLoader2;
import app.ads2.AdManager;
import app.media2.ClickGuard;
import app.media2.StorageUtils;

import com.dallavan.vmaker21.custom.view.TextViewRegular;
import com.dallavan.vmaker21.model.GridModel;
import com.bstech.slideshow.videomaker.R;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridViewHolder> {
    private static final String TAG = "n";
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_AD = 1;
    private Context context;
    /**
     * May be null; getItemCount then reports zero, so no position is ever bound.
     */
    private List<GridModel> grids;
    /**
     * May be null, in which case taps are swallowed after the double-click check.
     */
    private OnGridListener listener;

    @Override
    public int getItemCount() {
        if (grids != null) {
            return grids.size();
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type inflates the same item_grid layout into a GridViewHolder.
        View v = ViewInflater.inflate(parent, R.layout.item_grid, parent, false);
        return new GridViewHolder(v);
    }
    public GridAdapter(Context context, List<GridModel> grids, OnGridListener listener) {
        this.context = context;
        this.grids = grids;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull GridViewHolder holder, int position) {
        final GridModel item = grids.get(position);
        // A null entry returns before any view is touched, so the holder keeps whatever badge,
        // icon and click listener its earlier binding gave it.
        if (item == null) {
            return;
        }
        if (getItemViewType(position) == TYPE_AD) {
            AdGridViewHolder adGridViewHolder = (AdGridViewHolder) holder;
            adGridViewHolder.adRoundView.setVisibility(View.VISIBLE);
            AdLoader2.loadNativeAd(context, adGridViewHolder.adView, false);
        }
        // Show the watch-ads badge on reward grids unless the user is premium
        if (!AdManager.isPremium(context) && item.isReward()) {
            holder.watchAdsView.setVisibility(View.VISIBLE);
        } else {
            holder.watchAdsView.setVisibility(View.GONE);
        }
        // Set default grid icon based on grid type
        holder.gridImage.setImageResource(StorageUtils.getDefaultGridDrawable(item.getType()));
        // A new listener is set on each bind, replacing the one from the holder's previous item,
        // and it captures this item rather than the position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isDoubleClick()) {
                    return;
                }
                if (listener != null) {
                    // Premium status is read again at tap time, so a user who became premium after
                    // this row was bound goes to onGridItemClick even while the badge is still
                    // showing.
                    if (!AdManager.isPremium(context) && item.isReward()) {
                        // The position is read when tapped rather than taken from the bind
                        // argument, so it follows moves and inserts made since binding.
                        listener.onWatchAdsClick(item, holder.getBindingAdapterPosition());
                    } else {
                        listener.onGridItemClick(item);
                    }
                }
            }
        });
    }

    public interface OnGridListener {
        /**
         * Called when grid item is clicked
         *
         * @param item The clicked GridModel
         */
        void onGridItemClick(GridModel item);

        /**
         * Called when a reward grid is clicked while it is still locked
         *
         * @param item     The GridModel to unlock
         * @param position Adapter position of the item
         */
        void onWatchAdsClick(GridModel item, int position);
    }

    /**
     * Base ViewHolder for regular grid items
     */
    public class GridViewHolder extends RecyclerView.ViewHolder {
        protected TextViewRegular titleText;
        protected ImageView gridImage;
        protected View watchAdsView;

        public GridViewHolder(@NonNull View itemView) {
            super(itemView);
            gridImage = itemView.findViewById(R.id.grid_img);
            watchAdsView = itemView.findViewById(R.id.view_watch_ads);
        }
    }

    /**
     * ViewHolder for native ad grid items
     */
    public class AdGridViewHolder extends GridViewHolder {
        private NativeAdView adView;
        private View adRoundView;

        public AdGridViewHolder(@NonNull View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ad_view);
            adRoundView = itemView.findViewById(R.id.round_view_ads);
        }
    }
}

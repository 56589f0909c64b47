/*
 * Lists crop aspect ratios as selectable tiles. Each tile's background takes the shape of its
 * ratio through a ConstraintLayout dimensionRatio, and a VIP badge shows only for VIP items when
 * the user is not premium. A click reads the holder's current position and goes through
 * setSelectedPosition. That method repaints the old and new tiles and then reports the new index
 * to CropSizeListener. Selecting the index that is already selected changes nothing and fires no
 * callback.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ads2.AdManager;
import app.edit.model.RatioItem;

import com.bstech.slideshow.videomaker.R;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CropSizeAdapter extends RecyclerView.Adapter<CropSizeAdapter.CropSizeHolder> {
    /**
     * The empty list is replaced by the list passed to the constructor.
     */
    public List<RatioItem> cropSizes = new ArrayList<>();
    public Context context;
    public int selectedPosition;
    /**
     * Margin applied to both the start and the end of each tile. A value of 0 leaves the layout's
     * own margins untouched.
     */
    public int itemSpacing = 0;
    public CropSizeListener listener = null;
    
    public interface CropSizeListener{
        public void onSizeSelected(int position);
    }
    
    public CropSizeAdapter(Context context,final List<RatioItem> data, final int mCurPosition){
        this.context = context;
        this.cropSizes = data;
        this.selectedPosition = mCurPosition;
    }

    public CropSizeAdapter setOnCropSizeSelectedListener(CropSizeListener listener){
        this.listener = listener;
        return this;
    }

    /**
     * Returns this for chaining. The new spacing takes effect the next time each tile is bound.
     */
    public CropSizeAdapter setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
        return this;
    }
    
    public void setSelectedPosition(int selectedPosition) {
        // Re-selecting the current index returns early, so the listener fires only on a real
        // change.
        if(selectedPosition == this.selectedPosition) {
            return;
        }
        // The index must lie inside cropSizes, because get throws for out-of-range values. A null
        // entry aborts without touching the selection.
        RatioItem item = cropSizes.get(selectedPosition);
        if(item == null) return;
        int oldPos = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        // Both tiles rebind so the selected state moves from the old one to the new one.
        notifyItemChanged(oldPos);
        notifyItemChanged(selectedPosition);
        if(listener != null){
            listener.onSizeSelected(selectedPosition);
        }
    }

    private void onItemClick(CropSizeHolder holder, View v) {
        // The holder can report NO_POSITION, for example after its item was removed, and such
        // clicks are ignored.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        setSelectedPosition(position);
    }

    // Gives the item's background the aspect ratio of its crop size
    public final void updateRatioLabel(final CropSizeHolder cropSizeHolder) {
        // Reads the holder's binding position, so this only works on a holder that is bound to an
        // item, as it is during onBindViewHolder.
        RatioItem cropText = cropSizes.get(cropSizeHolder.getBindingAdapterPosition());
        // Locale.US keeps ASCII digits and a dot separator in the ConstraintLayout ratio string.
        // Both sides keep their fractional part, so 1.91 by 1 stays wide.
        String ratioText = String.format(Locale.US,"%f:%f", (float) cropText.getRatioWidth(), (float) cropText.getRatioHeight());
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) cropSizeHolder.itemLayout.getLayoutParams();
        // With zero spacing the margins from the layout file stay as they are.
        if(itemSpacing != 0){
            layoutParams.setMarginStart(itemSpacing);
            layoutParams.setMarginEnd(itemSpacing); 
        }
        // ConstraintLayout derives the tile's missing dimension from this width:height string.
        layoutParams.dimensionRatio = ratioText;
        cropSizeHolder.itemLayout.setLayoutParams(layoutParams);
        cropSizeHolder.itemLayout.requestLayout();
    }

    @Override
    public int getItemCount() {
        return cropSizes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CropSizeHolder holder, int position) {
        if(position < 0 || position >= getItemCount()) return;
        RatioItem cropText = cropSizes.get(position);
        holder.ratioName.setText(cropText.getName());
        holder.ratioIcon.setVisibility(cropText.getAvatarLight() == 0 ? View.GONE : View.VISIBLE);
        holder.ratioIcon.setVisibility(View.GONE);
        // The badge needs both conditions: the item is VIP and AdManager does not report the user
        // as premium.
        holder.vipIcon.setVisibility(cropText.isVip() && !AdManager.isPremium(context) ? View.VISIBLE : View.GONE);
        // Only the chosen index is marked selected, so a recycled tile loses the state of its
        // previous item.
        holder.itemLayout.setSelected(selectedPosition == position ? true : false);
        holder.itemView.setOnClickListener(view -> {
            onItemClick(holder, view);
        });
        // The ratio is applied again on every bind because a recycled tile still carries the
        // layout params of its previous item.
        updateRatioLabel(holder);
    }

    @NonNull
    @Override
    public CropSizeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_crop_size,parent,false);
        return new CropSizeHolder(view);
    }

    public static class CropSizeHolder extends RecyclerView.ViewHolder {
        public ImageView ratioIcon;
        public TextView ratioName;
        public View itemLayout;
        public View vipIcon;
        public CropSizeHolder(@NonNull View itemView) {
            super(itemView);
            ratioIcon = itemView.findViewById(R.id.ic_ratio_instagram_2);
            ratioName = itemView.findViewById(R.id.tv_ratio_name);
            itemLayout = itemView.findViewById(R.id.layout_background_ratio_item);
            vipIcon = itemView.findViewById(R.id.icon_vip);
        }
    }
}

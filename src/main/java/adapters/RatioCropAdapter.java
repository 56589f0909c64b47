/*
 * Shows AspectRatio entries as boxes whose shape follows each ratio. Each box carries a name and a
 * platform icon picked from the entry's type, and the entry at selectedPosition gets the select
 * stroke and white tint. A tap records the previous selection, selects the tapped position,
 * reports it to the listener installed through setListener, then rebinds both rows. The
 * constructor takes the initial selection but no listener, so setListener must be called before
 * taps are reported.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.model.AspectRatio;
import com.bstech.slideshow.videomaker.R;
import androidx.core.content.ContextCompat;

import java.util.List;

public class RatioCropAdapter extends RecyclerView.Adapter<RatioCropAdapter.RatioViewHolder> {

    public final String TAG = RatioCropAdapter.class.getSimpleName();

    public List<AspectRatio> items;
    public Context context;
    public RecyclerView recyclerView;
    /**
     * Initial value comes from the constructor. No range check is made against items.
     */
    public int selectedPosition;
    public RatioSelectListener listener;
    public int previousPosition = 0;

    public interface RatioSelectListener {
        void onRatioSelected(int position);
    }

    public RatioCropAdapter(Context context, List<AspectRatio> items, RecyclerView recyclerView, int selectedPosition) {
        this.context = context;
        this.items = items;
        this.recyclerView = recyclerView;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void onBindViewHolder(RatioViewHolder holder, final int position) {
        float left;
        float top;
        holder.titleView.setText(items.get(position).getName());
        // Type substrings are tested in order and the first case-sensitive match wins, so a type
        // containing both "Ins" and "Fb" gets the Instagram logo.
        if (items.get(position).getType().contains("Ins")) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(R.drawable.ic_instagram_logo);
        } else if (items.get(position).getType().contains("Fb")) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(R.drawable.ic_instagram_fb);
        } else if (items.get(position).getType().contains("Youtube")) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(R.drawable.ic_instagram_youtube);
        } else if (items.get(position).getType().contains("Twitter")) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(R.drawable.ic_instagram_twitter);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

        // The listener captures the position from bind time, not the holder's current adapter
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old selection is kept so its row can be repainted with the default stroke.
                // Tapping the already selected row makes both notifications hit that same row.
                previousPosition = selectedPosition;
                selectedPosition = position;
                if (listener != null) {
                    listener.onRatioSelected(selectedPosition);
                }
                notifyItemChanged(selectedPosition);
                notifyItemChanged(previousPosition);
            }
        });

        // Both branches reset stroke and tints because holders are recycled.
        if (selectedPosition == position) {
            holder.containerView.setBackgroundResource(R.drawable.stroke_item_ratio_select);
            holder.iconView.setColorFilter(ContextCompat.getColor(context, dw.nativemedia.R.color.white));
            holder.titleView.setTextColor(ContextCompat.getColor(context, dw.nativemedia.R.color.white));
        } else {
            holder.containerView.setBackgroundResource(R.drawable.stroke_item_ratio_default);
            holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.text_gray));
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
        }

        // The shorter side is fixed at the _40sdp dimension and the longer side is scaled by the
        // ratio. For 16:9 the height is D and the width 16D/9, about 1.78D. For 4:5 the width is D
        // and the height 5D/4, or 1.25D.
        if (items.get(position).getRatioWidth() > items.get(position).getRatioHeight()) {
            top = context.getResources().getDimension(R.dimen._40sdp);
            left = (items.get(position).getRatioWidth() * top) / items.get(position).getRatioHeight();
        } else {
            left = context.getResources().getDimension(R.dimen._40sdp);
            top = (items.get(position).getRatioHeight() * left) / items.get(position).getRatioWidth();
        }

        // Fixed box sizes for the special ratio values
        if (items.get(position).getRatioWidth() == 0) {
            left = context.getResources().getDimension(R.dimen._40sdp);
            top = (left * 2) / 1f;
        } else if (items.get(position).getRatioWidth() == 100) {
            top = context.getResources().getDimension(R.dimen._40sdp);
            left = context.getResources().getDimension(R.dimen._40sdp);
        } else if (items.get(position).getRatioWidth() == 1000) {
            left = context.getResources().getDimension(R.dimen._40sdp);
            top = (left * 3) / 2f;
        }
        ViewGroup.LayoutParams layoutParams = holder.containerView.getLayoutParams();
        // The cast to int truncates fractional pixels, so 1.78D on a 90px D becomes 160px.
        layoutParams.height = (int) top;
        layoutParams.width = (int) left;
        holder.containerView.setLayoutParams(layoutParams);
        // Asks for a new layout pass so the resized box is measured with its new parameters.
        holder.containerView.requestLayout();
    }

    @Override
    public RatioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_ratio_crop_new, parent, false);
        return new RatioViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Unlike the other adapters, a null list is not handled here and throws.
        return items.size();
    }

    /**
     * Returns the adapter so the call can be chained onto the constructor.
     */
    public RatioCropAdapter setListener(RatioSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public class RatioViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView iconView;
        public ConstraintLayout containerView;

        public RatioViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_name_ratio);
            containerView = itemView.findViewById(R.id.view_item_crop);
            iconView = itemView.findViewById(R.id.ic_avatar);
        }
    }
}

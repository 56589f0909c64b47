/*
 * Lists AnimationItem entries, each showing a rounded default image under the item's art, the
 * animation name and a border on the selected index. Clicks pass through ClickGuard, show the
 * border at once, refresh the previously selected row, store the new index and pass the item and
 * its index to AnimationListener. The caller can set the starting selection through the
 * constructor or through setSelectedPosition.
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
import app.media2.ImageLoader;
import app.model.AnimationItem;

import com.bstech.slideshow.videomaker.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.List;

public class AnimationAdapter extends RecyclerView.Adapter<AnimationAdapter.AnimationHolder> implements View.OnClickListener {

    private String tag = AnimationAdapter.class.getSimpleName();
    private Context context;
    private List<AnimationItem> stickers;
    /**
     * This index is compared with the holder's position on bind. Nothing checks its range, so a
     * value outside the list just means no row shows a border.
     */
    private int selectedPosition;

    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }

    private AnimationListener listener;

    public interface AnimationListener {
        void onAnimationSelected(AnimationItem item, int position);
    }

    @Override
    public void onClick(View view) {

    }

    public class AnimationHolder extends RecyclerView.ViewHolder {

        private ImageView iconImage,defaultIcon;
        private TextView nameText;
        private View borderView;

        public AnimationHolder(@NonNull View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.iv_animation);
            defaultIcon = itemView.findViewById(R.id.iv_animation_default);
            borderView = itemView.findViewById(R.id.view_border);
            nameText = itemView.findViewById(R.id.tv_animation_name);
        }
    }

    public AnimationAdapter(Context context, List<AnimationItem> template, int curpos, AnimationListener listener) {
        this.context = context;
        this.stickers = template;
        this.listener = listener;
        this.selectedPosition = curpos;
    }

    @Override
    public int getItemCount() {
        if (stickers != null) {
            return stickers.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AnimationHolder holder, int position) {
        // The item is looked up by holder.getBindingAdapterPosition(), not the position argument. The same index is used
        // for the name and the border check.
        String url = stickers.get(holder.getBindingAdapterPosition()).getArtUrl();

        // The default drawable is loaded into its own view with 32 px rounded corners, apart from
        // the art view.
        Glide.with(context)
                .asBitmap()
                .load(R.drawable.iv_transition_default)
                .transform(new CenterCrop(), new RoundedCorners(32))
                .into(holder.defaultIcon);
        // The art is loaded from the item's URL into iconImage at 300 by 300, with the same
        // default drawable passed in.
        ImageLoader.loadImageWithSize(context, R.drawable.iv_transition_default, url, 300, 300, holder.iconImage);
        holder.nameText.setText(stickers.get(holder.getBindingAdapterPosition()).getAnimationName());

        // INVISIBLE rather than GONE keeps the border's layout space, so rows do not change size
        // when selected.
        if (selectedPosition == holder.getBindingAdapterPosition()) {
            holder.borderView.setVisibility(View.VISIBLE);
        } else {
            holder.borderView.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(view -> {
            onItemClick(holder, view);
        });
    }

    /**
     * Double taps inside ClickGuard's window are dropped before any state changes.
     */
    private void onItemClick(AnimationHolder holder, View view) {
        if (ClickGuard.isDoubleClick()) return;
        // The border is shown before the same-row check, so tapping the already selected row only
        // shows its border again and never calls the listener.
        holder.borderView.setVisibility(View.VISIBLE);
        if (selectedPosition == holder.getAbsoluteAdapterPosition()) return;

        // notifyItemChanged gets the old selectedPosition before it is overwritten by holder.getAbsoluteAdapterPosition().
        notifyItemChanged( selectedPosition);
        // Only the old row is refreshed; the new row is not rebound and relies on the border set
        // directly above.
        selectedPosition = holder.getAbsoluteAdapterPosition();
        if (listener != null){
            // The listener gets the item at the newly stored index together with that index.
            listener.onAnimationSelected(stickers.get(selectedPosition), selectedPosition);
        }
    }

    @NonNull
    @Override
    public AnimationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = ViewInflater.inflate(parent,R.layout.item_animation_sticker, parent, false);
        return new AnimationHolder(root);
    }

    /**
     * This only stores the index and does not refresh any row, so the caller has to notify the
     * adapter for the border to move.
     */
    public void setSelectedPosition(int oldPosition) {
        this.selectedPosition = oldPosition;
    }
}

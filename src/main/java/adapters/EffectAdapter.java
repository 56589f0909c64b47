/*
 * Binds a list of VideoEffect items to RecyclerView rows, each showing a default image, a
 * thumbnail loaded from the effect's gif URL, the effect name and a selection marker. The marked
 * row is the one whose index equals selectedPosition, and setSelectedPosition moves the mark by
 * rebinding the old and new rows. A tap on a thumbnail passes through ClickGuard and reports the
 * effect and its current position to the EffectListener. The tap itself leaves selectedPosition
 * unchanged, so the listener's owner decides whether to call setSelectedPosition.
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

import app.media2.ClickGuard;
import app.media2.ImageLoader;
import app.model.VideoEffect;
import com.bumptech.glide.Glide;
import com.bstech.slideshow.videomaker.R;

import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder>
        implements View.OnClickListener {

    public List<VideoEffect> items;
    public Context context;
    /**
     * -1 matches no row index, so no marker shows until a position is set.
     */
    public int selectedPosition = -1;
    public EffectListener listener;

    public interface EffectListener {
        void onEffectSelected(VideoEffect effect, int position);
    }

    public EffectAdapter(Context context, List<VideoEffect> template, EffectListener listener) {
        this.context = context;
        this.items = template;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // RecyclerView 子项点击统一由 onBindViewHolder 中为每项 lambda 绑定处理
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Rebinds the previously marked row only when it differs from the new one. For example, moving
     * from 2 to 5 rebinds rows 2 and 5, while setting 3 again rebinds only row 3.
     */
    public void setSelectedPosition(int position) {
        int id = selectedPosition;
        selectedPosition = position;
        if (id != position) notifyItemChanged(id);
        notifyItemChanged(selectedPosition);
    }

    @Override
    public void onBindViewHolder(@NonNull final EffectViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final VideoEffect item = items.get(position);
        // The default image is loaded into its own view on every bind, separate from the thumbnail
        // view.
        Glide.with(context).asBitmap().load(R.drawable.iv_transition_default).into(holder.defaultView);
        // Hands ImageLoader the same default drawable, the effect's gif URL and a 300 by 300 size
        // for the thumbnail view.
        ImageLoader.loadImageWithSize(
                context,
                R.drawable.iv_transition_default,
                item.getGifUrl(),
                300,
                300,
                holder.thumbnailView
        );

        holder.nameView.setText(item.getEffectName());
        // Both branches set visibility because holders are recycled and may still show a previous
        // row's marker.
        if (selectedPosition == position) {
            holder.chooseView.setVisibility(View.VISIBLE);
        } else {
            holder.chooseView.setVisibility(View.GONE);
        }
        // Only the thumbnail is clickable, not the whole row.
        holder.thumbnailView.setOnClickListener(v -> onItemClick(holder, v));
    }

    private void onItemClick(EffectViewHolder holder, View view) {
        if (ClickGuard.isDoubleClick()) {
            return;
        }
        // Reads the position at click time rather than the bound position, since rows can shift
        // after binding. NO_POSITION means the holder no longer maps to an item.
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (listener != null) {
            listener.onEffectSelected(items.get(position), position);
        }
    }

    @NonNull
    @Override
    public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(
                parent,
                R.layout.item_effect_child,
                parent,
                false
        );
        return new EffectViewHolder(view);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Sets the field without notifying, so visible rows keep their old marker until something
     * rebinds them.
     */
    public void restoreSelectedPosition(int oldPosition) {
        selectedPosition = oldPosition;
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnailView;
        public ImageView defaultView;
        public TextView nameView;
        public View chooseView;

        public EffectViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.iv_effect_child);
            defaultView = itemView.findViewById(R.id.iv_effect_default);
            chooseView = itemView.findViewById(R.id.iv_choose_avi);
            nameView = itemView.findViewById(R.id.tv_effect_name);
        }
    }
}

/*
 * Shows a fixed array of ControlItem tools, each with icon and title. On bind, each row's view id
 * is set to its item's id. One click listener per holder optionally moves a selected index, and
 * then passes the view and its position to clickListener. When showSelection is false,
 * selectedPosition is never changed and no row is marked.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bstech.slideshow.videomaker.R;

import app.imageedit.ControlItem;

/**
 * The editor's tool bar. Each item view carries its ControlItem id, so the click listener can
 * switch on the view id. With showSelection the last tapped item is marked.
 */
public class ControlAdapter extends RecyclerView.Adapter<ControlAdapter.ControlHolder> {
    public final Context context;
    public final ControlItem[] items;
    public final boolean showSelection;
    /**
     * -1 means no row is marked until the first tap, and the old-row notify below skips it.
     */
    public int selectedPosition = -1;
    public ControlClickListener clickListener;

    public ControlAdapter(Context context, ControlItem[] items, boolean showSelection) {
        this.context = context;
        this.items = items;
        this.showSelection = showSelection;
    }

    @NonNull
    @Override
    public ControlHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_control_item, parent, false);
        return new ControlHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ControlHolder holder, int position) {
        ControlItem item = items[position];
        // The row's view id becomes the item's id, so a listener can switch on v.getId() rather
        // than on position.
        holder.itemView.setId(item.id);
        holder.icon.setImageResource(item.iconRes);
        holder.name.setText(item.titleRes);
        // setSelected drives any selected-state drawables in the row layout. It is false for every
        // row when showSelection is off.
        holder.itemView.setSelected(showSelection && position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public interface ControlClickListener {
        void onItemClick(View v, int position);
    }

    public class ControlHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;

        public ControlHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_control_thumb);
            name = itemView.findViewById(R.id.tv_control_name);
            // The listener is set once per holder, not on every bind, so the position is read at
            // tap time through getAdapterPosition().
            itemView.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                // Tapping the row already selected rebinds it and still calls clickListener. For
                // example, a move from 1 to 4 rebinds rows 1 and 4.
                if (showSelection) {
                    int old = selectedPosition;
                    selectedPosition = pos;
                    if (old >= 0) notifyItemChanged(old);
                    notifyItemChanged(pos);
                }
                if (clickListener != null) clickListener.onItemClick(v, pos);
            });
        }
    }
}

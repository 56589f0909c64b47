/*
 * Shows background sets as a horizontal row of tabs, one per entry in items, with a single
 * selected index. onBindViewHolder styles each row from selectedPosition, and a tap moves that
 * index, rebinds the old and new rows, and then reports the set, its position and the tapped view
 * to the listener. The list is kept by reference, so a change to it made elsewhere shows only
 * after the owner notifies the adapter.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media2.ClickGuard;
import com.dallavan.vmaker21.model.BackgroundSetModel;
import com.bstech.slideshow.videomaker.R;

import java.util.List;

/**
 * Background set tabs. The selected tab shows selectView and white text, and the others gray
 * text; the listener also gets the tapped view so it can centre it.
 */
public class BackgroundParentAdapter extends RecyclerView.Adapter<BackgroundParentAdapter.BackgroundParentViewHolder> {

    public List<BackgroundSetModel> items;
    public Context context;
    /**
     * Starts at 0, so the first tab looks selected before any tap. With an empty list no row
     * matches.
     */
    public int selectedPosition = 0;
    public BackgroundParentListener listener;

    public interface BackgroundParentListener {
        void onBackgroundParentClicked(BackgroundSetModel backgroundSetModel, int position, View view);
    }

    public BackgroundParentAdapter(Context context, List<BackgroundSetModel> sets, BackgroundParentListener listener) {
        this.context = context;
        this.items = sets;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder never runs against it.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final BackgroundParentViewHolder holder, int position) {
        BackgroundSetModel item = items.get(position);
        // Sets made without a name resource show their folder name.
        holder.titleView.setText(item.getLocalizedName() != null ? item.getLocalizedName() : item.getName());
        // Only the row whose position equals selectedPosition gets the marker and white text.
        // Every other row is reset to gray, which recycled holders need.
        boolean selected = selectedPosition == position;
        holder.selectView.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.titleView.setTextColor(context.getColor(selected ? R.color.white : R.color.text_gray));

        holder.itemView.setOnClickListener(v -> {
            // Taps that ClickGuard reports as a double click are dropped before any state changes.
            if (ClickGuard.isDoubleClick()) {
                return;
            }
            // The position is read at tap time, not captured at bind, because rows can shift after
            // binding. NO_POSITION means the holder has no current place. Tapping the tab that is
            // already selected does nothing, so the listener never hears the same tab twice in a
            // row.
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION || pos == selectedPosition) {
                return;
            }
            // Both rows are rebound so one hides its marker and the other shows it. For example,
            // moving from 2 to 5 rebinds rows 2 and 5. The index changes before the listener runs,
            // so getSelectedPosition already returns the new tab inside the callback.
            int old = selectedPosition;
            selectedPosition = pos;
            notifyItemChanged(old);
            notifyItemChanged(pos);
            if (listener != null) {
                listener.onBackgroundParentClicked(items.get(pos), pos, v);
            }
        });
    }

    @NonNull
    @Override
    public BackgroundParentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.item_effect_parent, parent, false);
        return new BackgroundParentViewHolder(view);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public class BackgroundParentViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public View selectView;

        public BackgroundParentViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_effect_parent);
            selectView = itemView.findViewById(R.id.avi_select);
        }
    }
}

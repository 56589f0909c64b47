/*
 * Shows a menu of titles taken from string resource ids, colouring the entry at selectedPosition
 * with the ori colour and the rest gray. A tap is dropped by ClickGuard or while the hosting
 * PreviewActivity reports isBusyEditing. Otherwise the tapped row is recoloured, the listener gets
 * the entry's resource id when the entry is new, the old row is rebound and the selection moves.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media2.ClickGuard;
import com.dallavan.vmaker21.activity.PreviewActivity;
import com.dallavan.vmaker21.custom.view.TextViewMedium;
import com.bstech.slideshow.videomaker.R;

import java.util.List;

public class PreviewMenuAdapter extends RecyclerView.Adapter<PreviewMenuAdapter.MenuViewHolder> {

    public final String TAG = PreviewMenuAdapter.class.getSimpleName();

    /**
     * Each entry is a string resource id, resolved with getString when the row is bound.
     */
    public List<Integer> items;
    public Context context;
    public int selectedPosition = 0;
    public PreviewMenuListener listener;

    public interface PreviewMenuListener {
        void onPreviewMenuSelected(int title);
    }

    public PreviewMenuAdapter(Context context, List<Integer> template, PreviewMenuListener listener) {
        this.context = context;
        this.items = template;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final MenuViewHolder holder, @NonNull int position) {
        final Integer item = items.get(position);
        holder.titleView.setText(context.getString(item));

        if (selectedPosition == position) {
            holder.titleView.setTextColor(context.getColor(R.color.ori));
        } else {
            holder.titleView.setTextColor(context.getColor(R.color.text_gray));
        }

        holder.itemView.setOnClickListener(v -> {
            if (ClickGuard.isDoubleClick()) {
                return;
            }
            // The cast requires the adapter's context to be a PreviewActivity. Any other context
            // throws ClassCastException on the first tap that passes the guard.
            PreviewActivity activity = (PreviewActivity) context;
            if (activity.isBusyEditing()) return;

            // Recolours the tapped row at once. The listener fires only when getBindingAdapterPosition() differs from the
            // selection, then the old row is rebound back to gray.
            holder.titleView.setTextColor(context.getColor(R.color.ori));
            if (listener != null && holder.getBindingAdapterPosition() != selectedPosition) {
                // Passes the string resource id of the entry, not its position.
                listener.onPreviewMenuSelected(item);
            }
            // Queued before selectedPosition changes, so it targets the old row, which rebinds
            // gray once the new value is stored. For example, selection 0 and a tap on row 3 queue
            // row 0 and leave 3 selected.
            notifyItemChanged(selectedPosition);
            selectedPosition = holder.getBindingAdapterPosition();
        });
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.item_preview_menu, parent, false);
        return new MenuViewHolder(view);
    }

    public int getCurrentPosition() {
        return selectedPosition;
    }

    /**
     * Changes the selection without notifying, so the caller must refresh rows for the colours to
     * follow.
     */
    public void setCurrentPosition(int oldPosition) {
        selectedPosition = oldPosition;
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder {

        public TextViewMedium titleView;

        public MenuViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_preview_menu);
        }
    }
}

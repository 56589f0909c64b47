/*
 * Shows a list of category titles as tabs, with the tab at selectedPosition shown in white with
 * its marker and the others in gray. A tap passes through ClickGuard and highlights the tapped row
 * directly. It then tells the EffectParentListener only if the tab is new, queues a rebind of the
 * old tab and stores the new position. getCurrentPosition exposes the stored selection to the
 * owner.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media2.ClickGuard;
import com.dallavan.vmaker21.custom.view.TextViewMedium;

import dw.nativemedia.R;

import java.util.List;

public class EffectParentAdapter extends RecyclerView.Adapter<EffectParentAdapter.EffectParentViewHolder> {

    public final String TAG = BackgroundParentAdapter.class.getSimpleName();

    public List<String> items;
    public Context context;
    /**
     * Starts at 0, so the first tab is highlighted before any tap. With an empty list no row
     * matches.
     */
    public int selectedPosition = 0;
    public EffectParentListener listener;

    public interface EffectParentListener {
        void onParentSelected(int position);
    }

    public EffectParentAdapter(Context context, List<String> template, EffectParentListener listener) {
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
    public void onBindViewHolder(@NonNull final EffectParentViewHolder holder, @NonNull final int position) {
        final String item = items.get(position);
        holder.titleView.setText(item);

        // Sets colour and marker in both branches because recycled holders may carry the other
        // state.
        if (selectedPosition == position) {
            holder.selectView.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(context.getColor(R.color.white));
        } else {
            holder.selectView.setVisibility(View.GONE);
            holder.titleView.setTextColor(context.getColor(com.bstech.slideshow.videomaker.R.color.text_gray));
        }

        // Trace: with tab 0 selected, a tap on tab 2 calls the listener with 2, queues row 0 and
        // sets the selection to 2. When row 0 rebinds it no longer matches and turns gray. Tapping
        // tab 2 again skips the listener and only rebinds row 2, which stays white.
        holder.itemView.setOnClickListener(v -> {
            if (ClickGuard.isDoubleClick()) {
                return;
            }
            // Painted here so the tapped tab changes at once, without waiting for its own rebind.
            holder.selectView.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(context.getColor(R.color.white));
            // Re-tapping the current tab does not reach the listener. The old tab is rebound
            // afterwards, then the selection moves to getBindingAdapterPosition().
            if (listener != null && holder.getBindingAdapterPosition() != selectedPosition) {
                listener.onParentSelected(holder.getBindingAdapterPosition());
            }
            // Must run before the assignment, since it targets the old index. The rebind happens
            // later, after selectedPosition already holds the new value.
            notifyItemChanged(selectedPosition);
            selectedPosition = holder.getBindingAdapterPosition();
        });
    }

    @NonNull
    @Override
    public EffectParentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, com.bstech.slideshow.videomaker.R.layout.item_effect_parent, parent, false);
        return new EffectParentViewHolder(view);
    }

    public int getCurrentPosition() {
        return selectedPosition;
    }

    public class EffectParentViewHolder extends RecyclerView.ViewHolder {

        public TextViewMedium titleView;
        public View selectView;

        public EffectParentViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.bstech.slideshow.videomaker.R.id.tv_effect_parent);
            selectView = itemView.findViewById(com.bstech.slideshow.videomaker.R.id.avi_select);
        }
    }
}

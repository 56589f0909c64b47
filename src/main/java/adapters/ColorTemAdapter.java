/*
 * Shows template backgrounds as swatches with one selected index. A row shows a placeholder image
 * when its type is BG_NONE or it has no color item, and a gradient background otherwise. A tap
 * always reaches the listener's onColorTemSelected, but it moves the selection marker only when
 * isBusy() returns false at that moment.
 */
package adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.gradient.GradientColors;
import app.media2.ClickGuard;
import com.dallavan.vmaker21.model.BackgroundModel;
import com.bstech.slideshow.videomaker.R;

import java.util.List;

/**
 * Template backgrounds: "none" first, then the gradients. The selection moves only while the
 * listener is not busy; the listener hears every tap and answers a busy one itself.
 */
public class ColorTemAdapter extends RecyclerView.Adapter<ColorTemAdapter.ColorTemViewHolder> {

    public Context context;
    public List<BackgroundModel> backgrounds;
    public ColorTemListener listener;
    /**
     * Starts at 0, so the first entry is marked until a tap moves it.
     */
    public int selectedPosition = 0;

    public interface ColorTemListener {
        void onColorTemSelected(BackgroundModel data);

        boolean isBusy();
    }

    public ColorTemAdapter(Context context, List<BackgroundModel> backgrounds, ColorTemListener listener) {
        this.context = context;
        this.backgrounds = backgrounds;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ColorTemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.item_color_tem, parent, false);
        return new ColorTemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorTemViewHolder holder, int position) {
        BackgroundModel model = backgrounds.get(position);
        // Either condition leads to the placeholder, so the gradient branch below only runs when
        // getColorItem() is non-null.
        if (model.getType() == BackgroundModel.BackgroundType.BG_NONE.getValue() || model.getColorItem() == null) {
            // Each branch clears what the other sets, because holders are recycled. A view that
            // last showed a gradient must drop its background, and one that showed the placeholder
            // must drop its image.
            holder.colorView.setBackground(null);
            holder.colorView.setImageResource(R.drawable.theme_none);
        } else {
            holder.colorView.setImageDrawable(null);
            // The gradient takes the item's orientation and its colors converted by
            // GradientColors.toColors.
            holder.colorView.setBackground(new GradientDrawable(model.getColorItem().getOrientation(),
                    GradientColors.toColors(model.getColorItem().getColors())));
        }
        holder.selectedView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // With no listener the tap is ignored entirely, and the selection does not move
            // either.
            if (ClickGuard.isDoubleClick() || listener == null) {
                return;
            }
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // isBusy() is asked before onColorTemSelected is called. While it is true, the marker
            // stays on the old row but the listener still gets the tapped model. Tapping the row
            // already selected skips the rebind and still calls the listener.
            if (!listener.isBusy() && pos != selectedPosition) {
                int old = selectedPosition;
                selectedPosition = pos;
                // The old and new rows are rebound so the marker moves, for example from row 0 to
                // row 3.
                notifyItemChanged(old);
                notifyItemChanged(pos);
            }
            listener.onColorTemSelected(backgrounds.get(pos));
        });
    }

    @Override
    public int getItemCount() {
        return backgrounds != null ? backgrounds.size() : 0;
    }

    public class ColorTemViewHolder extends RecyclerView.ViewHolder {
        public ImageView colorView;
        public View selectedView;

        public ColorTemViewHolder(@NonNull View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.iv_color);
            selectedView = itemView.findViewById(R.id.view_selected);
        }
    }
}

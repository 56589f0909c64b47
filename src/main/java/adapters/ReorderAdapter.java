/*
 * Shows the chosen gallery items as numbered thumbnails that can be reordered by dragging, through
 * the ItemTouchAdapter and ItemTouchHolder hooks. onItemMove moves an entry inside the shared
 * items list and animates the move. When a drag ends, the holder's onItemClear rebinds every row
 * so the index labels match the new order. Three tap targets report position and model to the
 * ReorderListener after ClickGuard and a NO_POSITION check: the editView image reports
 * onRemoveClick, replaceView reports onReplaceClick and clickView reports onEditClick.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import touch.ItemTouchAdapter;
import touch.ItemTouchHolder;
import app.media2.ClickGuard;
import com.dallavan.vmaker21.model.GalleryModel;
import com.bstech.slideshow.videomaker.R;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Locale;

public class ReorderAdapter extends RecyclerView.Adapter<ReorderAdapter.ReorderViewHolder> implements ItemTouchAdapter {

    public final String TAG = ReorderAdapter.class.getSimpleName();

    /**
     * The list is the caller's own, so moves made here reorder the caller's data too.
     */
    public List<GalleryModel> items;
    public Context context;
    public ReorderListener listener;

    public interface ReorderListener {
        void onReplaceClick(int position, GalleryModel model);

        void onRemoveClick(int position, GalleryModel model);

        void onEditClick(int position, GalleryModel model);
    }

    public ReorderAdapter(Context context, List<GalleryModel> template, ReorderListener listener) {
        this.context = context;
        this.items = template;
        this.listener = listener;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The list ends up holding a copy made by copy(), not the original object.
        GalleryModel prevItem = items.get(fromPosition).copy();

        // Removal comes first and the copy is inserted at the target index of the shortened list.
        // For example, moving 1 to 2 in [A,B,C,D] gives [A,C,D] and then [A,C,B',D].
        items.remove(fromPosition);
        items.add(toPosition, prevItem);
        // notifyItemMoved only animates the rows and does not rebind them, so index labels stay
        // stale until onItemClear.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final ReorderViewHolder holder, int position) {
        final GalleryModel model = items.get(holder.getAbsoluteAdapterPosition());
        if (model == null) return;

        // Loads the model's path scaled to 400 by 400 pixels.
        Glide.with(context)
                .load(model.getPath())
                .override(400, 400)
                .into(holder.thumbnailView);

        holder.editView.setOnClickListener(v -> onRemoveClick(holder, v));
        // Shows a 1-based index padded to two digits: position 0 shows "01", 9 shows "10" and 99
        // shows "100".
        holder.indexView.setText(String.format(Locale.ENGLISH, "%02d", holder.getAbsoluteAdapterPosition() + 1));
        holder.replaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a holder no longer bound, which would otherwise pass -1 to
                // items.get.
                if (ClickGuard.isDoubleClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                if (listener != null) {
                    listener.onReplaceClick(holder.getAbsoluteAdapterPosition(), items.get(holder.getAbsoluteAdapterPosition()));
                }
            }
        });

        holder.clickView.setOnClickListener(v -> onEditClick(holder, v));
    }

    /**
     * The model is looked up at click time by the holder's current position, so it reflects any
     * drag that happened after binding.
     */
    private void onEditClick(ReorderViewHolder holder, View v) {
        if (ClickGuard.isDoubleClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        if (listener != null) {
            listener.onEditClick(holder.getAbsoluteAdapterPosition(), items.get(holder.getAbsoluteAdapterPosition()));
        }
    }

    private void onRemoveClick(ReorderViewHolder holder, View v) {
        if (ClickGuard.isDoubleClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        if (listener != null) {
            listener.onRemoveClick(holder.getAbsoluteAdapterPosition(), items.get(holder.getAbsoluteAdapterPosition()));
        }
    }

    @NonNull
    @Override
    public ReorderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.item_reorder, parent, false);
        return new ReorderViewHolder(view);
    }

    /**
     * Declared as an inner class so onItemClear can call the adapter's notifyDataSetChanged.
     */
    public class ReorderViewHolder extends RecyclerView.ViewHolder implements ItemTouchHolder {

        public ImageView thumbnailView;
        public ImageView replaceView;
        public ImageView editView;
        public View overlayView;
        public View clickView;
        public TextView indexView;

        public ReorderViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.iv_thumbnail);
            replaceView = itemView.findViewById(R.id.iv_replace);
            editView = itemView.findViewById(R.id.iv_edit);
            overlayView = itemView.findViewById(R.id.view_overlay);
            clickView = itemView.findViewById(R.id.view_click);
            indexView = itemView.findViewById(R.id.tv_img_idx);
        }

        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {
            // Rebinds every row when a drag ends, so the moved rows show their new numbers.
            notifyDataSetChanged();
        }
    }
}

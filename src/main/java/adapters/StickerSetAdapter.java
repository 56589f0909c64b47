/*
 * Lists sticker sets as thumbnails loaded from the app's asset folder and marks one of them with
 * an overlay. selectedPosition holds the marked index. A tap marks the tapped cell at once, asks
 * for the old cell to be rebound, records the new index, and tells OnStickerSetSelectedListener
 * which asset path was picked.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media2.ClickGuard;

import com.bstech.slideshow.videomaker.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class StickerSetAdapter extends RecyclerView.Adapter<StickerSetAdapter.StickerSetViewHolder> {
    private Context context;
    private List<String> paths;
    private OnStickerSetSelectedListener listener;
    /**
     * Starts at 0, so the first set is marked before any tap.
     */
    private int selectedPosition = 0;

    @NonNull
    @Override
    public StickerSetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = ViewInflater.inflate(parent, R.layout.item_sticker_parent, parent, false);
        return new StickerSetViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerSetViewHolder holder, int position) {
        String stickerPath = "file:///android_asset/" + paths.get(position);
        Glide.with(context)
                .asBitmap()
                .load(stickerPath)
                .override(150, 150)
                .into(holder.image);
        if (selectedPosition == position) {
            holder.overlay.setVisibility(View.VISIBLE);
        } else {
            holder.overlay.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isDoubleClick()) {
                    return;
                }
                // A holder no longer attached to a position is ignored, since its index would be
                // NO_POSITION.
                if (holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                holder.overlay.setVisibility(View.VISIBLE);
                // Refresh the previously selected item so its overlay is hidden
                notifyItemChanged(selectedPosition);
                selectedPosition = holder.getAbsoluteAdapterPosition();
                if (listener != null) {
                    listener.onStickerSetSelected(paths.get(holder.getAbsoluteAdapterPosition()), holder.getAbsoluteAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (paths != null) {
            return paths.size();
        } else {
            return 0;
        }
    }

    public StickerSetAdapter(Context context, List<String> listPath, OnStickerSetSelectedListener mCallBack) {
        this.context = context;
        this.paths = listPath;
        this.listener = mCallBack;
    }

    public class StickerSetViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private View overlay;

        public StickerSetViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.sticker_set_img);
            overlay = itemView.findViewById(R.id.sticker_set_choose_overlay);
        }
    }

    public interface OnStickerSetSelectedListener {
        void onStickerSetSelected(String path, int position);
    }
}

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

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> implements View.OnClickListener {

    private Context context;
    private List<String> stickers;
    private int selectedPosition = -1;

    public void setStickerListener(StickerListener listener) {
        this.listener = listener;
    }

    private StickerListener listener;

    public interface StickerListener {
        void onStickerSelected(String path, int position);
    }

    @Override
    public void onClick(View view) {

    }


    public class StickerHolder extends RecyclerView.ViewHolder {
        private ImageView stickerImage,chooseOverlay;

        public StickerHolder(@NonNull View itemView) {
            super(itemView);
            stickerImage = itemView.findViewById(R.id.sticker_img);
            chooseOverlay = itemView.findViewById(R.id.sticker_choose_overlay);
        }
    }

    public StickerAdapter(Context context, List<String> template) {
        this.context = context;
        this.stickers = template;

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
    public void onBindViewHolder(@NonNull StickerHolder holder, int position) {
        // Each list entry is joined to the asset URL prefix that Glide uses to read files packaged
        // in the app's assets.
        String path = "file:///android_asset/" + stickers.get(position);
        Glide.with(context)
                .asBitmap()
                .load(path)
                .override(300,300)
                .into((holder.stickerImage));

        // The bind position is compared directly with selectedPosition.
        if (selectedPosition == position) {
            holder.chooseOverlay.setVisibility(View.VISIBLE);
        } else {
            holder.chooseOverlay.setVisibility(View.GONE);
        }
        // The click listener is set on the image rather than on the whole row and keeps this
        // bind's position.
        holder.stickerImage.setOnClickListener(view -> {
            onItemClick(holder, position, view);
        });
    }

    private void onItemClick(StickerHolder holder, int position, View view) {
        if (ClickGuard.isDoubleClick()) return;
        // There is no same-row check, so tapping the selected sticker again fires the listener
        // again.
        holder.chooseOverlay.setVisibility(View.VISIBLE);
        // notifyItemChanged gets the old selectedPosition before it is overwritten.
        notifyItemChanged(selectedPosition);
        // The stored index comes from the holder's current position, while the listener gets the
        // bind-time position and the path at that position.
        selectedPosition = holder.getBindingAdapterPosition();
        if (listener != null) {
            listener.onStickerSelected(stickers.get(position), position);
        }
    }

    @NonNull
    @Override
    public StickerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = ViewInflater.inflate(parent,R.layout.item_sticker, parent, false);
        return new StickerHolder(root);
    }

    /**
     * This only stores the index and does not refresh any row, so the caller has to notify the
     * adapter.
     */
    public void setSelectedPosition(int oldPosition) {
        this.selectedPosition = oldPosition;
    }
}

/*
 * Shows the pictures the user has picked as rounded thumbnails with a remove button, and lets them
 * be reordered by dragging through the ItemTouchAdapter contract. Drag moves swap entries in the
 * list passed to the constructor, which is kept by reference, so the caller's list reflects the
 * new order. Remove taps are only reported to OnPictureRemoveListener; taking the item out of the
 * list is left to the listener.
 */
package adapters;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media2.MediaUriUtils;

import touch.ItemTouchAdapter;

import com.dallavan.vmaker21.model.GalleryModel;
import com.bstech.slideshow.videomaker.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.Collections;
import java.util.List;

/**
 * Adapter for displaying the selected pictures; items can be reordered by dragging.
 */
public class SelectedPictureAdapter extends RecyclerView.Adapter<SelectedPictureAdapter.SelectedPictureViewHolder> implements ItemTouchAdapter {
    private Context context;
    private List<GalleryModel> images;
    private OnPictureRemoveListener listener;

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // A position of -1, the value of RecyclerView.NO_POSITION, makes the move a no-op; the
        // method returns true either way.
        if (fromPosition != -1 && toPosition != -1 && images != null) {
            // Only the two named entries trade places, for example positions 0 and 1 of A, B, C
            // give B, A, C; an index outside the list throws IndexOutOfBoundsException.
            Collections.swap(images, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    /**
     * Constructor for creating a new SelectedPictureAdapter.
     *
     * @param context  Context for image loading
     * @param images   Selected pictures to display
     * @param listener Callback for picture remove events
     */
    public SelectedPictureAdapter(Context context, List<GalleryModel> images, OnPictureRemoveListener listener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SelectedPictureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = ViewInflater.inflate(parent, R.layout.item_picutre_selected, parent, false);
        return new SelectedPictureViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedPictureViewHolder holder, int position) {
        final GalleryModel item = images.get(position);
        Uri uri = MediaUriUtils.getMediaUri(item.getId(), 1);

        // Each thumbnail is decoded at 300 by 300, center-cropped, then given 14-pixel rounded
        // corners; the crop comes first so the corners are cut on the final square.
        Glide.with(context)
                .asBitmap()
                .override(300, 300)
                .transform(new CenterCrop(), new RoundedCorners(14))
                .load(uri)
                .into(holder.image);

        holder.clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time, so after drags it is the picture's current
                    // index rather than the one it was bound at.
                    listener.onPictureRemoveClick(item, holder.getBindingAdapterPosition());
                }
            }
        });
    }

    /**
     * ViewHolder for displaying a single selected picture with a remove button.
     */
    public class SelectedPictureViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView clearImage;

        /**
         * Constructor - initializes view references.
         *
         * @param itemView The inflated item view
         */
        public SelectedPictureViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_pic_selected);
            clearImage = itemView.findViewById(R.id.iv_clear);
        }

    }

    public interface OnPictureRemoveListener {
        void onPictureRemoveClick(GalleryModel model, int position);
    }

}

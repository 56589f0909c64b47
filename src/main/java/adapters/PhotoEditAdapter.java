/*
 * Shows the photos of an edit session as numbered thumbnails and highlights one selected item with
 * a border. A tap moves the highlight and reports the photo to the PhotoActionListener. Drag
 * support comes from the ItemTouchAdapter and ItemTouchHolder callbacks. The holder reports the
 * start and end index of a drag to the listener, and onItemMove only animates the move without
 * touching the photos list.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media2.ClickGuard;

import com.dallavan.vmaker21.model.MediaModel;
import com.bstech.slideshow.videomaker.R;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Locale;

import touch.ItemTouchAdapter;
import touch.ItemTouchHolder;

public class PhotoEditAdapter extends RecyclerView.Adapter<PhotoEditAdapter.PhotoHolder> implements ItemTouchAdapter {

    public String TAG = PhotoEditAdapter.class.getSimpleName();
    public Context context;
    public List<MediaModel> photos;
    /**
     * Index of the bordered item; it starts at 0 and changes on a tap or through
     * setSelectedPosition.
     */
    public int selectedPosition = 0;
    public PhotoActionListener listener;

    public PhotoEditAdapter(Context context, List<MediaModel> photos, PhotoActionListener listener) {
        this.context = context;
        this.photos = photos;
        this.listener = listener;
    }

    // notify after when change position
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Only animates the move; the photos list is left unchanged, so its order must be updated
        // by the listener when the drag ends.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemSelected(int position) {
    }

    public void setSelectedPosition(int positionOld) {
        this.selectedPosition = positionOld;
    }

    @NonNull
    @Override
    public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.item_photo_edit, parent, false);
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PhotoHolder holder, int position) {
        String path = photos.get(position).getPath();
        // The bind position is kept on the view so a click can still find its item when the holder
        // has no adapter position.
        holder.itemView.setTag(position);

        Glide.with(context)
                .asBitmap()
                .load(path)
                .override(300, 300)
                .error(R.drawable.photo_error)
                .centerCrop()
                .into(holder.thumbView);

        // Only the selected row shows its border; INVISIBLE keeps its layout space so rows do not
        // shift.
        if (selectedPosition == position) {
            holder.borderView.setVisibility(View.VISIBLE);
        } else {
            holder.borderView.setVisibility(View.INVISIBLE);
        }

        // The label is one-based, so position 0 shows "1". A move notified by onItemMove does not
        // rebind rows, so labels refresh only on a later bind.
        holder.indexText.setText(String.format(Locale.ENGLISH, "%d", holder.getAbsoluteAdapterPosition() + 1));

        holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
    }

    private void onItemClick(PhotoHolder holder, View view) {
        if (ClickGuard.isDoubleClick()) return;

        int position;

        // The tapped row gets its border at once, and the old row is scheduled for a rebind.
        // selectedPosition is updated before that rebind runs, so, for example, going from 2 to 5
        // redraws row 2 without a border.
        holder.borderView.setVisibility(View.VISIBLE);
        notifyItemChanged(selectedPosition);
        // fall back to the position stored in the tag when the holder has no adapter position
        position = holder.getAbsoluteAdapterPosition() < 0 ? (int) holder.itemView.getTag() : holder.getAbsoluteAdapterPosition();
        selectedPosition = position;
        if (listener != null) {
            listener.onPhotoClick(photos.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public interface PhotoActionListener {
        void onPhotoSelected(int position);

        void onPhotoDeselected(int position);

        void onPhotoClick(MediaModel media, int position);
    }

    public class PhotoHolder extends RecyclerView.ViewHolder implements ItemTouchHolder {
        public ImageView thumbView;
        public View borderView;
        public TextView indexText;


        public PhotoHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.iv_photo_edit);
            borderView = itemView.findViewById(R.id.view_border);
            indexText = itemView.findViewById(R.id.tv_img_idx);
        }

        @Override
        public void onItemSelected() {
            // A drag starts: the listener takes this as the start index (onPhotoDeselected) and
            // reorders its list when the drag ends (onPhotoSelected).
            if (listener != null) {
                listener.onPhotoDeselected(getAbsoluteAdapterPosition());
            }
        }

        @Override
        public void onItemClear() {
            // Unlike onItemSelected, this calls the listener without a null check.
            listener.onPhotoSelected(getAbsoluteAdapterPosition());
        }
    }
}

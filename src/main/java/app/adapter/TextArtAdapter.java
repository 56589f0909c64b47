/*
 * Lists text-art styles as asset thumbnails and shows a selection overlay on the chosen one. The
 * inner holder handles taps on the thumbnail. A tap moves selectedPosition2, rebinds the old and
 * new rows, and passes the chosen ListTextArt and its index to TextArtListener.
 * setSelectedPosition lets the caller move the highlight without firing the listener, and its
 * notify flag chooses whether rows rebind.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.AnimatedRecyclerAdapter;

import com.bs.tech.hsticker2.text.ListTextArt;
import com.bstech.slideshow.videomaker.R;
import com.bumptech.glide.Glide;

import androidx.annotation.NonNull;

import java.util.List;

public class TextArtAdapter extends AnimatedRecyclerAdapter<TextArtAdapter.TextArtHolder> {
    public List<ListTextArt> artList;
    /**
     * The selection this adapter reads when binding, kept in its own field.
     */
    public int selectedPosition2;
    public TextArtListener listener2 = null;
    
    public interface TextArtListener{
        public void onArtSelected(ListTextArt textArt, int position);
    }
    
    public TextArtAdapter(Context context, List<ListTextArt> data, int mCurPosition){
        this.context = context;
        this.artList = data;
        this.selectedPosition2 = mCurPosition;
    }
    
    public TextArtAdapter setOnArtSelectedListener(TextArtListener listener){
        this.listener2 = listener;
        return this;
    }

    /**
     * With notify true, the old row rebinds only when it differs, and the new row always rebinds.
     * Setting the same index therefore rebinds that single row.
     */
    public void setSelectedPosition(int selectedPosition, boolean notify) {
        int oldPos = this.selectedPosition2;
        this.selectedPosition2 = selectedPosition;
        if(notify) {
            if(oldPos != selectedPosition){
                notifyItemChanged(oldPos);
            }
            notifyItemChanged(this.selectedPosition2);
        }
    }
    
    @Override
    public int getItemCount() {
        return artList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TextArtHolder holder, int position) {
        final ListTextArt textArt = artList.get(position);
        // A null entry binds nothing and leaves the recycled content in place.
        if(textArt == null){
            return;
        }
        // The thumbnail path is resolved against the app's assets folder.
        String thumbPath = "file:///android_asset/" + Uri.parse(textArt.thumb_path);
        Glide.with(context).asBitmap().load(thumbPath).into(holder.thumbnail);
        holder.selectionView.setVisibility(selectedPosition2 == position ? View.VISIBLE : View.GONE);
    }

    @NonNull
    @Override
    public TextArtHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.art_item, parent, false);
        return new TextArtHolder(v);
    }

    /**
     * The holder is an inner class so its click handler can read and update the adapter's list,
     * selection and listener.
     */
    public class TextArtHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView thumbnail;
        public View selectionView;

        public TextArtHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_thumb);
            selectionView = itemView.findViewById(R.id.view_selected);
            // Only the thumbnail image takes clicks, not the whole row.
            thumbnail.setOnClickListener(this);
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View view) {
            int position = getBindingAdapterPosition();
            // A negative position means the holder is not bound, so the tap is ignored.
            if(position < 0) return;
            ListTextArt textArt = artList.get(position);
            int oldPos = selectedPosition2;
            selectedPosition2 = position;
            // The old index is range-checked before its row is notified, so an index like -1 is
            // skipped.
            if(oldPos >= 0 && oldPos < artList.size()){
                TextArtAdapter.this.notifyItemChanged(oldPos);
            }
            TextArtAdapter.this.notifyItemChanged(position);
            if(listener2 != null){
                listener2.onArtSelected(textArt, position);
            }
        }
    }
}

/*
 * Binds a list of text-art thumbnails, loaded by Glide from the app's asset folder, and marks one
 * selected row. A tap moves the mark, redraws the old and new rows and reports the art to the
 * ArtSelectListener. setSelectedPosition lets the owner move the mark from outside.
 */
package com.dallavan.vmaker21.fragment.text;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bs.tech.hsticker2.text.ListTextArt;
import com.bstech.slideshow.videomaker.R;

import androidx.annotation.NonNull;

import java.util.List;

public class TextArtAdapter extends RecyclerView.Adapter<TextArtAdapter.ArtViewHolder> {
    public static final String TAG = "k";
    public Context context;
    public List<ListTextArt> arts;
    public int selectedPosition;
    public TextArtAdapter.ArtSelectListener listener = null;

    public TextArtAdapter(Context context, List<ListTextArt> arts, int selectedPosition) {
        this.context = context;
        this.arts = arts;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return arts.size();
    }

    @NonNull
    @Override
    public ArtViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ArtViewHolder(LayoutInflater.from(context).inflate(R.layout.art_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ArtViewHolder holder, int position) {
        ListTextArt art = arts.get(position);
        if (art == null) {
            return;
        }
        String url = "file:///android_asset/" + Uri.parse(art.thumb_path);
        com.bumptech.glide.Glide.with(context).asBitmap().load(url).into(ArtViewHolder.getThumbView(holder));
        // Only the row equal to selectedPosition shows the mark. All others hide it with GONE,
        // which frees its space in the layout.
        holder.selectedView.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
        // The lambda captures this bind's position and art, and the next bind of the holder
        // replaces it.
        holder.itemView.setOnClickListener(view -> onItemClicked(holder, position, art, view));
    }

    /**
     * Rows no longer bound to the adapter report a negative position and are ignored. The old row
     * is redrawn only when the selection moved: with 2 selected, tapping 5 redraws rows 2 and 5,
     * and tapping 5 again redraws only row 5.
     */
    private void onItemClicked(ArtViewHolder holder, int position, ListTextArt art, View view) {
        if (holder.getBindingAdapterPosition() < 0) return;
        int lastSelected = selectedPosition;
        selectedPosition = holder.getBindingAdapterPosition();
        if (lastSelected != selectedPosition) {
            notifyItemChanged(lastSelected);
        }
        notifyItemChanged(position);
        if (listener != null) listener.onArtSelected(art, position);
    }

    /**
     * With notify false the value is only stored, and it shows up the next time rows are bound.
     */
    public void setSelectedPosition(int selectedPosition, boolean notify) {
        int lastSelected = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        if (notify) {
            if (lastSelected != this.selectedPosition) notifyItemChanged(lastSelected);
            notifyItemChanged(this.selectedPosition);
        }
    }

    public TextArtAdapter setListener(TextArtAdapter.ArtSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ArtSelectListener {
        void onArtSelected(ListTextArt imgText, int position);

    }

    /**
     * Holds the thumbnail and selection-mark views, which are looked up once per inflated row.
     */
    public static class ArtViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;
        public View selectedView;

        public ArtViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.img_thumb);
            selectedView = itemView.findViewById(R.id.view_selected);
        }

        public static ImageView getThumbView(ArtViewHolder holder) {
            return holder.thumbView;
        }
        public static View getSelectedView(ArtViewHolder holder) {
            return holder.selectedView;
        }
    }
}

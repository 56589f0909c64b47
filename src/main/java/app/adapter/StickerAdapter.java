/*
 * Shows sticker thumbnails from paths relative to the app's assets folder. Glide loads each one as
 * a bitmap sized to 150 by 150 pixels. A click reports the row's index to StickerListener, and no
 * selection is kept.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bstech.slideshow.videomaker.R;
import com.bumptech.glide.Glide;

import androidx.annotation.NonNull;

import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {
    public List<String> stickerPaths;
    public Context context;
    public StickerListener listener = null;
    
    public interface StickerListener{
        public void onStickerSelected(int position);
    }
    
    public StickerAdapter(final Context context, final List<String> data){
        this.context = context;
        this.stickerPaths = data;
    }
    
    public StickerAdapter setOnStickerClickListener(StickerListener listener){
        this.listener = listener;
        return this;
    }
    
    private void onItemClick(int position, View view) {
        if(listener != null){
            listener.onStickerSelected(position);
        }
    }
    
    @Override
    public int getItemCount() {
        return stickerPaths.size();
    }

    @Override
    public void onBindViewHolder(@NonNull StickerHolder holder, int position) {
        // An out-of-range position binds nothing.
        if(position < 0 || position >= getItemCount()) return;
        try {
            String url = "file:///android_asset/" + Uri.parse(stickerPaths.get(position));
            // The override makes Glide decode a 150 by 150 bitmap rather than the full-size image.
            Glide.with(context).asBitmap().load(url).override(150,150).into(holder.thumbnail);
        } catch (Exception e) {
            // A failure is only logged, and the thumbnail keeps whatever image it already had.
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(view -> {
            // The index reported is the one captured when the row was bound.
            onItemClick(position, view);
        });
    }

    @NonNull
    @Override
    public StickerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_sticker, parent, false);
        return new StickerHolder(view);
    }

    public static class StickerHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public StickerHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_thumb);
        }
    }
}

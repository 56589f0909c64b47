/*
 * Lists text fonts by name and draws each name in its own typeface, with the selected name in a
 * different colour. Position 0 always uses the platform default typeface. Other rows load their
 * typeface through AssetLoader, either from assets or from a path. A click only reports the
 * holder's position to the inherited listener. The caller moves the highlight with
 * setSelectedPosition, whose notify flag decides whether rows are rebound.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.AnimatedRecyclerAdapter;

import com.bs.tech.hsticker2.text.ListTextFont;
import com.bstech.slideshow.videomaker.R;

import androidx.annotation.NonNull;

import data.AssetLoader;

import java.util.List;

public class FontAdapter extends AnimatedRecyclerAdapter<FontAdapter.FontHolder> {
    public List<ListTextFont> fonts;
    
    public FontAdapter(Context context, List<ListTextFont> data, int mCurPosition, OnItemClickListener listener){
        this.context = context;
        this.fonts = data;
        this.selectedPosition = mCurPosition;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }
    
    private void onItemClick(FontHolder holder, View view) {
        // A negative position means the holder is not bound to an item, so the click is dropped.
        if(holder.getBindingAdapterPosition() < 0) return;
        if(listener != null){
            listener.onItemClick(view, holder.getBindingAdapterPosition());
        }
    }

    /**
     * The new index is always stored. With notify true, only in-range indices are rebound.
     * Example: moving from 3 to -1 rebinds row 3 only and leaves nothing highlighted.
     */
    public void setSelectedPosition(int selectedPosition, boolean notify) {
        int oldPos = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        if(notify) {
            if(oldPos >= 0 && oldPos < fonts.size()){
                notifyItemChanged(oldPos);
            }
            if(selectedPosition >= 0 && selectedPosition < fonts.size()){
                notifyItemChanged(selectedPosition);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull FontHolder holder, int position) {
        ListTextFont font = fonts.get(position);
        holder.fontNameView.setText(font.font_name);
        // The selected row uses the ori colour and every other row uses white.
        holder.fontNameView.setTextColor(selectedPosition == position ? androidx.core.content.ContextCompat.getColor(context, R.color.ori) : androidx.core.content.ContextCompat.getColor(context, dw.nativemedia.R.color.white));
        Typeface typeface;
        // Row 0 skips loading and uses the default typeface.
        if (position == 0){
            typeface = Typeface.DEFAULT;
        } else {
            typeface = AssetLoader.loadTypeface(context, font.isAssets, font.font_path, 0);
        }
        // If the load returns null, the text keeps whatever typeface the recycled view last had.
        if(typeface != null){
            holder.fontNameView.setTypeface(typeface);
        }
        holder.itemView.setOnClickListener(view -> {
            onItemClick(holder, view);
        });
    }

    @NonNull
    @Override
    public FontHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v_holder = LayoutInflater.from(context).inflate(R.layout.font_item, parent, false);
        return new FontHolder(v_holder);
    }

    public static class FontHolder extends RecyclerView.ViewHolder {
        public final TextView fontNameView;

        public FontHolder(@NonNull View itemView) {
            super(itemView);
            fontNameView = itemView.findViewById(R.id.tv_name);
        }
    }
}

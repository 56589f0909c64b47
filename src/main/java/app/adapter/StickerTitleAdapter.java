/*
 * Shows sticker category titles as tabs. The selected tab is orange at full opacity and the others
 * are white at half opacity. Both colours are resolved once, in the constructor, through
 * loadThemeColors. A click goes through setSelectedPosition, which repaints the old and new tabs
 * and then reports the new index. Re-selecting the current tab does nothing.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dw.nativemedia.R;

import androidx.annotation.NonNull;

import java.util.List;

public class StickerTitleAdapter extends RecyclerView.Adapter<StickerTitleAdapter.StickerTitleHolder> {
    public List<String> titles;
    public Context context;
    public StickerTitleListener listener = null;
    /**
     * Starts at 0, so the first tab is highlighted before any click.
     */
    public int selectedPosition = 0;
    
    public interface StickerTitleListener{
        public void onTitleSelected(int position);
    }
    
    public StickerTitleAdapter(final Context context, List<String> titles){
        this.context = context;
        this.titles = titles;
        // The colours must be loaded before any bind reads them, which is why this runs in the
        // constructor.
        loadThemeColors();
    }

    @androidx.annotation.ColorInt
    public int normalColor;
    @androidx.annotation.ColorInt
    public int selectedColor;
    
    public void loadThemeColors() {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // Each color is read straight from its color resource.
        normalColor = androidx.core.content.ContextCompat.getColor(context,R.color.white);
        selectedColor = androidx.core.content.ContextCompat.getColor(context, com.bstech.slideshow.videomaker.R.color.orange);
    }
    
    public StickerTitleAdapter setOnTitleSelectedListener(StickerTitleListener listener){
        this.listener = listener;
        return this;
    }

    public void setSelectedPosition(int selectedPosition) {
        // The same index returns early, so the listener fires only when the tab actually changes.
        if(this.selectedPosition == selectedPosition) {
            return;
        }
        final int oldPos = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        // The old and new tabs both rebind, so the colour and alpha move together.
        notifyItemChanged(oldPos);
        notifyItemChanged(this.selectedPosition);
        if(listener != null){
            listener.onTitleSelected(selectedPosition);
        }
    }

    private void onItemClick(int position, View view) {
        setSelectedPosition(position);
    }
    
    @Override
    public int getItemCount() {
        return titles.size();
    }

    @Override
    public void onBindViewHolder(@NonNull StickerTitleHolder holder, int position) {
        if(position < 0 || position >= getItemCount()) return;
        String title = titles.get(position);
        holder.titleView.setText(title);
        holder.titleView.setTextColor(selectedPosition == position ? selectedColor : normalColor);
        // Unselected tabs are dimmed to half opacity on top of their white colour.
        holder.titleView.setAlpha(selectedPosition == position ? 1.0f : 0.5f);
        holder.itemView.setOnClickListener(view -> {
            // Clicks take the same path as setSelectedPosition, using the index captured at bind
            // time.
            setSelectedPosition(position);
        });
    }

    @NonNull
    @Override
    public StickerTitleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(com.bstech.slideshow.videomaker.R.layout.adapter_sticker_title, parent, false);
        return new StickerTitleHolder(view);
    }

    public static class StickerTitleHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public StickerTitleHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.bstech.slideshow.videomaker.R.id.tv_title);
        }
    }
}

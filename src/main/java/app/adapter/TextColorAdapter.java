/*
 * Shows colour and gradient swatches for text. When showNone is true, the first entry is shown as
 * a "none" tile instead of a swatch. The selection index selectedPosition4 moves in two ways. A
 * click in the inner holder rebinds the old and new rows and reports the ColorItem and its index
 * to TextColorListener. setSelectedPosition moves it without firing the listener. When the
 * inherited animation fields are set, rows play the fly_left animation on attach and have it
 * cleared on detach.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.imageedit.AnimationHelper;
import app.ui.AnimatedRecyclerAdapter;

import com.bs.tech.hsticker2.text.ColorItem;
import com.bstech.slideshow.videomaker.R;

import androidx.annotation.NonNull;

import data.ColorCatalog;

import java.util.List;

public class TextColorAdapter extends AnimatedRecyclerAdapter<TextColorAdapter.TextColorHolder> {
    public List<ColorItem> colors;
    /**
     * Selected row for this adapter. With showNone, a value of 0 means "none" and no swatch shows
     * a mark.
     */
    public int selectedPosition4;
    /**
     * When true, row 0 is drawn as the none tile and never shows the selection mark.
     */
    public boolean showNone;
    public TextColorListener listener3 = null;
    
    public interface TextColorListener{
        public void onColorSelected(ColorItem colorItem, int position);
    }
    
    public TextColorAdapter(Context context, List<ColorItem> data, int mCurPosition, final boolean showNone){
        this.context = context;
        this.colors = data;
        this.selectedPosition4 = mCurPosition;
        this.showNone = showNone;
    }
    
    public TextColorAdapter setOnColorSelectedListener(TextColorListener listener){
        this.listener3 = listener;
        return this;
    }

    /**
     * super.onViewAttachedToWindow runs before this class starts its own animation.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull TextColorHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Animation needs the flag and both references, all of which live in the parent class.
        if(animationEnabled && recyclerView != null && layoutManager != null){
            startAnimation(holder);
        }
    }

    /**
     * The new index is always stored. With notify true, only in-range indices rebind. Example:
     * moving from 4 to -1 rebinds row 4 only.
     */
    public void setSelectedPosition(int selectedPosition, boolean notify) {
        int oldPos = this.selectedPosition4;
        this.selectedPosition4 = selectedPosition;
        if(notify) {
            if(oldPos >= 0 && oldPos < colors.size()){
                notifyItemChanged(oldPos);
            }
            if(selectedPosition4 >= 0 && selectedPosition4 < colors.size()){
                notifyItemChanged(this.selectedPosition4);
            }
        }
    }
    
    @Override
    public void onViewDetachedFromWindow(@NonNull TextColorHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Cancels any animation still running on the row as it leaves the window.
        if(animationEnabled){
            clearHolderAnimation(holder);
        }
    }
    
    public final void clearHolderAnimation(TextColorHolder holder){
        holder.itemView.clearAnimation();
    }

    public void startAnimation(TextColorHolder holder) {
        // The cast fails unless the inherited layoutManager is a LinearLayoutManager.
        AnimationHelper.playItemAnimation(recyclerView, (LinearLayoutManager) layoutManager, holder, R.anim.fly_left);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TextColorHolder holder, int position) {
        // The border is hidden on every row.
        holder.borderView.setVisibility(View.GONE);
        if(showNone){
            // position 0 is the "none" entry and never shows the selection mark
            holder.noneView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.colorView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            // Example: with showNone and selection 0, no row shows the mark; with selection 3,
            // only row 3 shows it.
            holder.selectionView.setVisibility(selectedPosition4 == 0 ? View.GONE : (selectedPosition4 == position ? View.VISIBLE : View.GONE));
        } else {
            holder.noneView.setVisibility(View.GONE);
            holder.colorView.setVisibility(View.VISIBLE);
            holder.selectionView.setVisibility(selectedPosition4 == position ? View.VISIBLE : View.GONE);
        }

        ColorItem color = colors.get(position);
        // A null entry keeps the background the recycled view already had.
        if(color != null){
            GradientDrawable d = new GradientDrawable(ColorCatalog.toOrientation(color.getType()), color.getColors());
            holder.colorView.setBackground(d);
        }
    }

    @NonNull
    @Override
    public TextColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v_holder = LayoutInflater.from(context).inflate(R.layout.text_color_item_2, parent, false);
        return new TextColorHolder(v_holder);
    }

    public class TextColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View noneView;
        public View colorView;
        public View borderView;
        public View selectionView;
        public TextColorHolder(@NonNull View itemView) {
            super(itemView);
            noneView = itemView.findViewById(R.id.layout_none);
            colorView = itemView.findViewById(R.id.item_color);
            selectionView = itemView.findViewById(R.id.view_selected);
            borderView = itemView.findViewById(R.id.view_border);
            // The whole row takes clicks, unlike the thumbnail-only click in the text-art list.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getBindingAdapterPosition();
            // A negative position means the holder is not bound, so the click is ignored.
            if(position < 0) return;
            int oldPos = selectedPosition4;
            selectedPosition4 = position;
            // The new row is notified first, then the old row if it is in range. Clicking the
            // selected row again notifies that row twice.
            TextColorAdapter.this.notifyItemChanged(selectedPosition4);
            if(oldPos >= 0 && oldPos < colors.size()){
                TextColorAdapter.this.notifyItemChanged(oldPos);
            }
            if(listener3 != null){
                // The listener gets the entry at the clicked index, including entry 0 when
                // showNone is true.
                ColorItem colorItem = colors.get(position);
                listener3.onColorSelected(colorItem, position);
            }
        }
    }
}

/*
 * Displays gradient colour swatches built from ColorItem entries. Each row draws a
 * GradientDrawable whose orientation comes from ColorCatalog.toOrientation applied to the item's
 * type. The selected index shows or hides each row's selection mark. A click only reports the
 * index to BackgroundColorListener, so the caller has to call setSelectedPosition to move the
 * mark. After setupAnimation succeeds, rows play the fly_left animation when they attach to the
 * window and have it cleared when they detach.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.imageedit.AnimationHelper;

import com.bs.tech.hsticker2.text.ColorItem;
import com.bstech.slideshow.videomaker.R;

import androidx.annotation.NonNull;
import data.ColorCatalog;

import java.util.List;

public class BackgroundColorAdapter extends RecyclerView.Adapter<BackgroundColorAdapter.BackgroundColorHolder> {
    public List<ColorItem> colors;
    public Context context;
    /**
     * Selected row, or -1 when nothing is selected. It is set by the constructor,
     * setSelectedPosition and clearSelection.
     */
    public int selectedPosition;
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public boolean animationEnabled = false;
    public int viewType = 0;
    public BackgroundColorListener listener = null;
    
    public BackgroundColorAdapter(Context context, List<ColorItem> data, int mCurPosition){
        this.context = context;
        this.colors = data;
        this.selectedPosition = mCurPosition;
    }
    
    public interface BackgroundColorListener{
        public void onPositionSelected(int position);
    }
    
    /**
     * Returns this, so the call can be chained onto the constructor.
     */
    public BackgroundColorAdapter setOnItemClickListener(BackgroundColorListener listener){
        this.listener = listener;
        return this;
    }

    public void setViewType(int type) {
        this.viewType = type;
    }

    /**
     * A value of -1 clears the selection with a full refresh. Any other value rebinds the old row
     * when it differs, then the new row. Example: moving from 2 to 5 rebinds rows 2 and 5, while
     * setting 5 again rebinds only row 5. No listener is called from here.
     */
    public void setSelectedPosition(int selectedPosition) {
        if(selectedPosition == -1){
            clearSelection();
            return;
        } else {
            int oldPos = this.selectedPosition;
            this.selectedPosition = selectedPosition;
            if(oldPos != selectedPosition){
                notifyItemChanged(oldPos);
            }
            notifyItemChanged(selectedPosition);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearSelection() {
        this.selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Only on API levels above 26 (27 and up) are the views stored and animation turned on; on
     * older levels onViewAttachedToWindow and onViewDetachedFromWindow do nothing. layoutManager must be a LinearLayoutManager, since
     * startAnimation casts it.
     */
    public void setupAnimation(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager) {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O){
            this.animationEnabled = true;
            this.recyclerView = recyclerView;
            this.layoutManager = layoutManager;
        }
    }

    private void onItemClick(int position, View view) {
        if(listener != null){
            listener.onPositionSelected(position);
        }
    }
    
    @Override
    public void onViewAttachedToWindow(@NonNull BackgroundColorHolder holder) {
        // Animation also needs both references stored by setupAnimation, so before that call
        // attaching does nothing.
        if(animationEnabled && recyclerView != null && layoutManager != null){
            startAnimation(holder);
        }
    }
    
    @Override
    public void onViewDetachedFromWindow(@NonNull BackgroundColorHolder holder) {
        if(animationEnabled){
            // Cancels any animation still running on the row as it leaves the window.
            clearAnimation(holder);
        }
    }
    
    public final void clearAnimation(BackgroundColorHolder holder){
        holder.itemView.clearAnimation();
    }

    public void startAnimation(BackgroundColorHolder holder) {
        // The cast fails unless the manager given to setupAnimation is a LinearLayoutManager.
        AnimationHelper.playItemAnimation(recyclerView, (LinearLayoutManager) layoutManager, holder, R.anim.fly_left);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BackgroundColorHolder holder, int position) {
        int index = position;
        if(index < 0 || index >= getItemCount()) return;

        // Only the first swatch shows the border view.
        holder.borderView.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        holder.selectedView.setVisibility(selectedPosition == index ? View.VISIBLE : View.GONE);
        ColorItem color = colors.get(index);
        // The drawable spreads the item's colour array along the orientation mapped from its type.
        holder.backgroundImage.setImageDrawable(new GradientDrawable(ColorCatalog.toOrientation(color.getType()), color.getColors()));

        // The click reports the index captured at bind time and leaves the selection mark where it
        // is.
        holder.itemView.setOnClickListener(view -> {
            onItemClick(index, view);
        });
    }

    @NonNull
    @Override
    public BackgroundColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_background_color, parent, false);
        return new BackgroundColorHolder(view);
    }

    public static class BackgroundColorHolder extends RecyclerView.ViewHolder {
        public ImageFilterView backgroundImage;
        public View selectedView;
        public View borderView;

        public BackgroundColorHolder(@NonNull View itemView) {
            super(itemView);
            backgroundImage = itemView.findViewById(R.id.img_background);
            selectedView = itemView.findViewById(R.id.view_selected);
            borderView = itemView.findViewById(R.id.view_border);
        }
    }
}

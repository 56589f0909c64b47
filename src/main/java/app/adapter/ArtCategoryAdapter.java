/*
 * Shows category names as a row of text chips and highlights one of them. The highlighted chip
 * gets the pressed background and white text, and every other chip gets the normal background and
 * translucent white text. A click repaints the previously highlighted chip and stores the new
 * index both in selectedPosition3 and through the inherited setSelectedPosition. It then reports
 * the holder's position to the inherited listener. The context and listener are fields of
 * AnimatedRecyclerAdapter that the constructor fills in.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.AnimatedRecyclerAdapter;

import com.bstech.slideshow.videomaker.R;

import androidx.annotation.NonNull;

import java.util.List;

public class ArtCategoryAdapter extends AnimatedRecyclerAdapter<ArtCategoryAdapter.ArtCategoryHolder> {
    public List<String> categories;
    /**
     * Index of the highlighted chip. It starts at 0, so the first category is highlighted before
     * any click.
     */
    public int selectedPosition3 = 0;

    public ArtCategoryAdapter(Context context, List<String> categoryList, OnItemClickListener listener) {
        this.context = context;
        this.categories = categoryList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
    
    private void onItemClick(int position, ArtCategoryHolder holder, View view) {
        // The old chip is notified before the index changes, so it rebinds with the normal look.
        notifyItemChanged(selectedPosition3);
        selectedPosition3 = position;
        setSelectedPosition(position);
        if(listener != null){
            // The listener gets the holder's binding position, which is read when the click
            // happens.
            listener.onItemClick(view, holder.getBindingAdapterPosition());
        }
    }
    
    @Override
    public void onBindViewHolder(@NonNull ArtCategoryHolder holder, int position) {
        // An out-of-range position binds nothing and leaves the recycled view as it was.
        if(position < 0 || position >= getItemCount()) return;
        String category = categories.get(position);
        holder.nameView.setText(category);
        // The background and the text color both depend on the same test, so a chip changes both
        // at once.
        holder.nameView.setBackgroundResource(selectedPosition3 == position ? R.drawable.bg_tv_press : R.drawable.bg_tv_normal);
        holder.nameView.setTextColor(androidx.core.content.ContextCompat.getColor(context, selectedPosition3 == position ? dw.nativemedia.R.color.white : R.color.colorWhiteTrans));
        holder.itemView.setOnClickListener(view -> {
            onItemClick(position, holder, view);
        });
    }

    @NonNull
    @Override
    public ArtCategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.art_category_item, parent, false);
        return new ArtCategoryHolder(v);
    }

    public static class ArtCategoryHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;

        public ArtCategoryHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}

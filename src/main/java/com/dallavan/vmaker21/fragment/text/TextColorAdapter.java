/*
 * Shows gradient colour swatches, optionally with a "none" entry at position 0, and keeps one
 * selected row marked. Each row's holder handles its own taps. It drops taps that ClickGuard
 * reports as double clicks, moves selectedPosition, redraws the new and old rows, and passes the
 * chosen ColorItem to the ColorSelectListener.
 */
package com.dallavan.vmaker21.fragment.text;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bs.tech.hsticker2.text.ColorItem;
import com.bstech.slideshow.videomaker.R;

import androidx.annotation.NonNull;

import java.util.List;

import app.media2.ClickGuard;

public class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.ColorViewHolder> {
    public Context context;
    public List<ColorItem> colors;
    public int selectedPosition;
    public boolean showNone;
    public ColorSelectListener listener = null;

    public TextColorAdapter(Context context, List<ColorItem> colors, int selectedPosition, boolean showNone) {
        this.context = context;
        this.colors = colors;
        this.selectedPosition = selectedPosition;
        this.showNone = showNone;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.text_color_item, parent, false);
        return new ColorViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        // With showNone, row 0 shows the none view instead of a swatch and never shows the
        // selection mark, even when selectedPosition is 0.
        if (showNone) {
            ColorViewHolder.getNoneView(holder).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.colorView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            // INVISIBLE, unlike GONE, keeps the mark's space in the layout.
            holder.selectedView.setVisibility(selectedPosition != 0 && selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
        } else {
            ColorViewHolder.getNoneView(holder).setVisibility(View.GONE);
            holder.colorView.setVisibility(View.VISIBLE);
            holder.selectedView.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
        }
        // The gradient is built for every non-null item, row 0 included, even though its swatch is
        // hidden when showNone is set. The orientation goes through ColorCatalog.toOrientation.
        ColorItem colorItem = colors.get(position);
        if (colorItem != null) {
            GradientDrawable gradientDrawable = new GradientDrawable(
                    data.ColorCatalog.toOrientation(colorItem.getOrientation()),
                    colorItem.getColors());
            holder.colorView.setBackground(gradientDrawable);
        }
    }

    /**
     * Positions outside 0 to size-1, such as -1, are stored but never passed to notifyItemChanged.
     */
    public void setSelectedPosition(int selectedPosition, boolean notify) {
        int lastSelectedPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        if (notify) {
            if (lastSelectedPosition >= 0 && lastSelectedPosition < colors.size())
                notifyItemChanged(lastSelectedPosition);
            if (this.selectedPosition >= 0 && this.selectedPosition < colors.size())
                notifyItemChanged(this.selectedPosition);
        }
    }

    public TextColorAdapter setListener(ColorSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ColorSelectListener {
        void onColorSelected(ColorItem colorItem, int position);
    }

    /**
     * It is an inner class, not a static one, so it can read and write the adapter's
     * selectedPosition, colors and listener.
     */
    public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View noneView, colorView, selectedView;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);

            noneView = itemView.findViewById(R.id.layout_none);
            colorView = itemView.findViewById(R.id.item_color);
            selectedView = itemView.findViewById(R.id.view_selected);
            itemView.setOnClickListener(this);
        }

        public static View getNoneView(ColorViewHolder holder) {
            return holder.noneView;
        }

        public static View getColorView(ColorViewHolder holder) {
            return holder.colorView;
        }

        public static View getSelectedView(ColorViewHolder holder) {
            return holder.selectedView;
        }

        @Override
        public void onClick(View v) {
            if (ClickGuard.isDoubleClick()) {
                return;
            }
            // Ignores a holder that has no current adapter position. The new row is redrawn before
            // the old one, and the old one only if it is still in range.
            int position = getBindingAdapterPosition();
            if (position < 0) return;
            int lastPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(position);
            if (lastPosition >= 0 && lastPosition < colors.size()) notifyItemChanged(lastPosition);
            if (listener != null) {
                // Reads the item at the new position; with showNone, a tap on row 0 passes
                // colors.get(0) like any other row.
                ColorItem colorItem = colors.get(selectedPosition);
                listener.onColorSelected(colorItem, position);
            }
        }
    }
}

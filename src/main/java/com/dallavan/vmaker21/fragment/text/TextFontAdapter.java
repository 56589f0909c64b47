/*
 * Shows the text fonts in a RecyclerView, drawing each row's name in that font and highlighting
 * one selected row. The selection is held in selectedPosition. A tap or updateSelection moves it
 * and rebinds only the old and new rows. A tap also reports the chosen font to the optional
 * listener set through setFontListener.
 */
package com.dallavan.vmaker21.fragment.text;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bs.tech.hsticker2.text.ListTextFont;
import com.bstech.slideshow.videomaker.R;

import data.AssetLoader;

import java.util.List;

public class TextFontAdapter extends RecyclerView.Adapter<TextFontAdapter.FontViewHolder> {
    public static final String TAG = "m";
    public Context context;
    public List<ListTextFont> fonts;
    /**
     * Index into fonts of the highlighted row. A value outside 0..size-1, such as -1, matches no
     * bound position, so no row is highlighted.
     */
    public int selectedPosition;
    public OnFontSelectedListener fontListener = null;

    public interface OnFontSelectedListener {
        void onFontSelected(ListTextFont font, int position);
    }

    public TextFontAdapter(Context context, List<ListTextFont> fonts, int selectedPosition) {
        this.context = context;
        this.fonts = fonts;
        this.selectedPosition = selectedPosition;
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public FontViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final FontViewHolder holder, int position) {
        ListTextFont font = fonts.get(position);
        holder.nameView.setText(font.font_name);
        // Color is recomputed on every bind, so calling notifyItemChanged on a row is enough to
        // repaint its highlight.
        holder.nameView.setTextColor(ContextCompat.getColor(context,position == selectedPosition ? R.color.colorAccent : dw.nativemedia.R.color.white));

        // Row 0 always uses the system default typeface; every other row loads its font from
        // font_path each time it is bound. On a null result the view keeps the typeface it already
        // had.
        Typeface typeface = position == 0 ? Typeface.DEFAULT : AssetLoader.loadTypeface(context, true, font.font_path, 0);
        if (typeface != null) {
            holder.nameView.setTypeface(typeface);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because items may have moved since binding;
                // NO_POSITION drops the click.
                int position = holder.getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                int previousPosition = selectedPosition;
                selectedPosition = position;

                // Update the new selected item and the previous one
                TextFontAdapter.this.notifyItemChanged(holder.getBindingAdapterPosition());
                // Range check skips an initial value such as -1; e.g. moving from 3 to 5 rebinds
                // rows 5 and 3.
                if (previousPosition >= 0 && previousPosition < fonts.size()) {
                    TextFontAdapter.this.notifyItemChanged(previousPosition);
                }

                if (fontListener != null) {
                    fontListener.onFontSelected(fonts.get(holder.getBindingAdapterPosition()), holder.getBindingAdapterPosition());
                }
            }
        });
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        FontViewHolder viewHolder = new FontViewHolder(inflater.inflate(R.layout.font_item, parent, false));
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    /**
     * Unlike a tap, this never calls the listener. With isNotify false only the index changes, and
     * rows repaint on their next bind. Passing -1 clears the highlight.
     */
    public void updateSelection(int position, boolean isNotify) {
        int previousPosition = selectedPosition;
        selectedPosition = position;
        if (isNotify) {
            // Update the previously selected item
            if (previousPosition >= 0 && previousPosition < fonts.size()) {
                notifyItemChanged(previousPosition);
            }
            // Update the newly selected item
            if (position >= 0 && position < fonts.size()) {
                notifyItemChanged(position);
            }
        }
    }
    public TextFontAdapter setFontListener(OnFontSelectedListener listener) {
        this.fontListener = listener;
        return this;
    }
}

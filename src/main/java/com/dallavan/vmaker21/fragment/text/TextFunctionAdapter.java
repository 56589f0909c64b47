/*
 * Shows function names as labels with one highlighted entry and reports taps through
 * OnFunctionSelectListener. The selection lives in selectedIndex. A tap on a different row redraws
 * the old and new rows, then calls onFunctionSelected with the new position.
 */
package com.dallavan.vmaker21.fragment.text;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import adapters.ViewInflater;
import app.media2.ClickGuard;
import com.bstech.slideshow.videomaker.R;

import androidx.annotation.NonNull;

import java.util.List;

public class TextFunctionAdapter extends RecyclerView.Adapter<TextFunctionAdapter.FunctionViewHolder> {
    public OnFunctionSelectListener listener;
    public Context context;
    /**
     * Starts at 0, so the first function shows as selected before any tap.
     */
    public int selectedIndex = 0;

    public List<String> functionNames;

    public TextFunctionAdapter(Context context, List<String> mListFunction, OnFunctionSelectListener onFunctionItemListener) {
        this.context = context;
        this.functionNames = mListFunction;
        this.listener = onFunctionItemListener;
    }

    @Override
    public int getItemCount() {
        return functionNames.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FunctionViewHolder holder, final int position) {
        // Get title as string
        String name = functionNames.get(position);
        holder.label.setText(name);

        holder.label.setBackgroundResource(
                position == selectedIndex ? R.drawable.bg_tv_press : R.drawable.bg_tv_normal);
        // The selected label uses white text; the others use colorWhiteTrans.
        holder.label.setTextColor(ContextCompat.getColor(context,
                position == selectedIndex ? dw.nativemedia.R.color.white : R.color.colorWhiteTrans));

        // Set click callback to notify parent fragment
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are dropped when ClickGuard.isDoubleClick() returns true.
                if (ClickGuard.isDoubleClick()) return;

                // get clicked position
                int pos = holder.getBindingAdapterPosition();
                if (pos < 0) {
                    return;
                }

                // Tapping the row that is already selected does nothing: no redraw and no
                // callback.
                if (pos != selectedIndex) {
                    int oldIndex = selectedIndex;
                    selectedIndex = pos;

                    // Redraw position that was previously selected
                    if (oldIndex >= 0 && oldIndex < functionNames.size()) {
                        notifyItemChanged(oldIndex);
                    }
                    // Redraw position that was selected
                    notifyItemChanged(pos);

                    if (listener != null) {
                        listener.onFunctionSelected(pos);
                    }
                }
            }
        });
    }

    @Override
    @NonNull
    public FunctionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the same item layout as the text-art category row, so both show labels the same
        // way.
        View v = ViewInflater.inflate(parent, R.layout.art_category_item, parent, false);
        return new FunctionViewHolder(v);
    }

    public interface OnFunctionSelectListener {
        void onFunctionSelected(int position);
    }

    public class FunctionViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public FunctionViewHolder(@NonNull View itemView) {
            super(itemView);

            label = itemView.findViewById(R.id.tv_name);
        }
    }
}

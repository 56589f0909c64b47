/*
 * Shows the filter choices as a horizontal list. The list is rebuilt from FilterCatalog each time
 * the view is created. The adapter reads the fragment's fields directly: selectedPosition decides
 * which row is highlighted, and listener receives the clicks. A click moves selectedPosition,
 * redraws the old and new rows, and then tells the listener.
 */
package app.editor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bstech.slideshow.videomaker.R;

import java.util.ArrayList;

import app.filtering.FilterItem;
import app.imageedit.FilterCatalog;
import app.ui.BaseFragment;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The filter page of FilterAdjustFragment: a row of looks over the source image. Tapping one
 * hands a new filter for it (null for the original) and its position to the listener.
 */
public class AdjustControlFragment extends BaseFragment {

    public interface FilterSelectListener {
        void onFilterSelected(GPUImageFilter filter, int position);
    }

    /**
     * The highlighted row's index. Nothing checks it against the size of the filter list.
     */
    public int selectedPosition = 0;
    public Bitmap sourceBitmap;
    public ArrayList<FilterItem> filters = new ArrayList<>();
    public FilterSelectListener listener = null;

    /**
     * Both values are kept in plain fields, not in an arguments Bundle.
     */
    public static AdjustControlFragment newInstance(int position, Bitmap source) {
        AdjustControlFragment fragment = new AdjustControlFragment();
        fragment.selectedPosition = position;
        fragment.sourceBitmap = source;
        return fragment;
    }

    /**
     * Returns this so it can be chained onto newInstance.
     */
    public AdjustControlFragment withListener(FilterSelectListener listener) {
        this.listener = listener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_filter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewCreated = true;
        // Replaces any earlier list with the type-0 catalogue. This assumes activity is already
        // set by the time the view exists.
        filters = FilterCatalog.loadFilterList(activity, 0);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new FilterAdapter());
    }

    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

        @NonNull
        @Override
        public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FilterHolder(LayoutInflater.from(getContext()).inflate(R.layout.adjust_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
            FilterItem item = filters.get(position);
            // Every row shows the same unfiltered source image, not a preview of its look. A
            // recycled bitmap can't be drawn, so rows fall back to the icon in that case.
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                holder.thumb.setImageBitmap(sourceBitmap);
            } else {
                holder.thumb.setImageResource(R.drawable.ic_filter);
            }
            holder.name.setText(item.name);
            // The selected row uses the accent colour; every other row uses the colour
            // FilterCatalog gives for its position.
            holder.name.setTextColor(ContextCompat.getColor(activity, position == selectedPosition
                    ? R.color.colorAccent : FilterCatalog.getFilterColor(position)));
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }

        public class FilterHolder extends RecyclerView.ViewHolder {
            public final ImageView thumb;
            public final TextView name;

            public FilterHolder(@NonNull View itemView) {
                super(itemView);
                thumb = itemView.findViewById(R.id.img_adjust);
                name = itemView.findViewById(R.id.tv_name);
                itemView.setOnClickListener(v -> {
                    int pos = getAdapterPosition();
                    // NO_POSITION means the row has no adapter position right now. A tap on the
                    // row that is already selected is also ignored, so the listener never hears
                    // the same choice twice in a row.
                    if (pos == RecyclerView.NO_POSITION || pos == selectedPosition) return;
                    int old = selectedPosition;
                    selectedPosition = pos;
                    // Both rows are rebound so the highlight moves from the old row to the new
                    // one.
                    notifyItemChanged(old);
                    notifyItemChanged(pos);
                    // A new filter object is built on every click. It may be null when the item's
                    // id has no effect.
                    if (listener != null) listener.onFilterSelected(filters.get(pos).createFilter(), pos);
                });
            }
        }
    }
}

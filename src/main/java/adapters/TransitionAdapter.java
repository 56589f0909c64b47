/*
 * Shows numbered transition thumbnails with a border on the selected one, and passes the tapped
 * item's own transition number to an OnTransitionListener. A loading flag blocks taps from the
 * first accepted tap until the owner calls setLoading(false).
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media2.GlobalToast;
import app.media2.ImageLoader;
import app.model.TransitionItem;

import com.bstech.slideshow.videomaker.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.List;
import java.util.Locale;

public class TransitionAdapter extends RecyclerView.Adapter<TransitionAdapter.TransitionViewHolder> {
    private List<TransitionItem> thumbnails;
    private OnTransitionListener listener;
    private Context context;
    private boolean loading = false;
    /**
     * Adapter index of the bordered row, seeded from the constructor's currentTrans; it is
     * compared with adapter indexes, so currentTrans is treated as an index into the list.
     */
    private int selectedPosition;

    public interface OnTransitionListener {
        void onTransitionSelected(int transitionIndex);
    }

    public TransitionAdapter(Context context, OnTransitionListener listener, int currentTrans, List<TransitionItem> urlThumbnails) {
        this.context = context;
        this.listener = listener;
        this.selectedPosition = currentTrans;
        this.thumbnails = urlThumbnails;
    }

    @NonNull
    @Override
    public TransitionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent,R.layout.item_transition, parent, false);
        return new TransitionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final TransitionViewHolder holder, @NonNull final int position) {
        // The default drawable goes into its own ImageView with corners of radius 32, and the
        // remote thumbnail is loaded into the other ImageView with the same drawable as its
        // default.
        Glide.with(context)
                .asBitmap()
                .load(R.drawable.iv_transition_default)
                .transform(new CenterCrop(), new RoundedCorners(32))
                .into(holder.defaultThumbnail);

        ImageLoader.loadImage(context, R.drawable.iv_transition_default, thumbnails.get(position).getUrl(), holder.thumbnail);

        // Labels use the item's own position value, so an item whose getPosition is 4 shows SST -
        // 4 whatever its row index.
        holder.nameView.setText(String.format(Locale.ENGLISH, "SST - %d", thumbnails.get(position).getPosition()));

        if (selectedPosition == position) {
            holder.selectedBorder.setVisibility(View.VISIBLE);
        } else {
            holder.selectedBorder.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loading) {
                    GlobalToast.showText(context, context.getString(R.string.please_wait));
                    return;
                }

                // Taps on a row that is no longer bound are dropped before the index is used
                // below.
                if (holder.getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Tapping the selected row only shows a toast and leaves loading unset.
                if (selectedPosition == holder.getBindingAdapterPosition()) {
                    GlobalToast.showText(context, context.getString(R.string.duplicate_transition));
                    return;
                }

                // Loading stays true after this tap until the owner clears it with
                // setLoading(false).
                setLoading(true);
                holder.selectedBorder.setVisibility(View.VISIBLE);
                // The old row is notified before selectedPosition moves; its rebind runs later
                // against the new value and hides its border.
                notifyItemChanged(selectedPosition);
                selectedPosition = holder.getBindingAdapterPosition();

                if (listener != null) {
                    // The listener gets the item's transition number, not the row index.
                    listener.onTransitionSelected(thumbnails.get(holder.getBindingAdapterPosition()).getPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return thumbnails.size();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public class TransitionViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private ImageView defaultThumbnail;
        private View selectedBorder;
        private TextView nameView;

        public TransitionViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_transition);
            defaultThumbnail = itemView.findViewById(R.id.iv_transition_default);
            selectedBorder = itemView.findViewById(R.id.view_border);
            nameView = itemView.findViewById(R.id.tv_transition_name);
        }
    }
}

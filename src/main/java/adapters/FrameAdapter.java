/*
 * Lists FrameModel entries for picking a frame. Row 0 is a "none" entry that uses theme_none and
 * has no index label; every other row shows its thumbnail and an "F - n" label. A click on row 0
 * selects it at once. For other rows the order is: a VIP frame while MyApplication.isPurchased is
 * false goes to onVipRequested; a default frame, or one whose storagePath file exists, is
 * selected; otherwise, if the network is up, onDownloadRequested is called. When a selection is
 * made, the old and new rows are both refreshed.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.media2.GlobalToast;
import app.media2.ImageLoader;
import app.media2.ClickGuard;
import app.media2.MediaShareUtil;

import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.model.FrameModel;
import com.bstech.slideshow.videomaker.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameHolder> {

    private List<FrameModel> frames;
    private Context context;
    private FrameListener listener;
    /**
     * Starts at 0, so the "none" row is marked before any click.
     */
    private int selectedPosition = 0;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public FrameAdapter(Context context, List<FrameModel> themes, FrameListener listener) {
        this.frames = themes;
        this.context = context;
        this.listener = listener;
    }

    public interface FrameListener {
        void onFrameSelected(FrameModel model, int position);
        void onDownloadRequested(FrameModel model, int position);
        void onVipRequested(FrameModel model, int position);
    }

    /**
     * A repeated tap inside ClickGuard's window, or a tap on the row already selected, does
     * nothing.
     */
    private void onItemClick(FrameHolder holder, FrameModel m, View view) {
        if (ClickGuard.isDoubleClick()) return;
        if (selectedPosition == holder.getAbsoluteAdapterPosition()) return;
        // Row 0 skips the VIP, file and network checks.
        if (holder.getAbsoluteAdapterPosition() == 0) { //default
            if (listener != null) {
                listener.onFrameSelected(m, holder.getAbsoluteAdapterPosition());
            }
            holder.lineView.setVisibility(View.VISIBLE);
            // The old index is saved before selectedPosition is overwritten so that both rows can
            // be refreshed: the new row shows its line and the old row hides it.
            int oldPosition = selectedPosition;
            selectedPosition = holder.getAbsoluteAdapterPosition();
            notifyItemChanged(selectedPosition);
            notifyItemChanged(oldPosition);
        } else {
            // The VIP check comes before the file check, so while unpurchased a VIP frame goes to
            // onVipRequested even if its file is already on disk.
            if (!MyApplication.isPurchased && m.isVip) {
                if (listener != null) {
                    listener.onVipRequested(m, holder.getAbsoluteAdapterPosition());
                }
            } else if (m.isDefault() || new File(m.storagePath).exists()) {
                if (listener != null) {
                    listener.onFrameSelected(m, holder.getAbsoluteAdapterPosition());
                }
                holder.lineView.setVisibility(View.VISIBLE);
                int oldPosition = selectedPosition;
                selectedPosition = holder.getAbsoluteAdapterPosition();
                notifyItemChanged(selectedPosition);
                notifyItemChanged(oldPosition);
            } else {
                // With no connection a toast is shown and the method returns: no listener call is
                // made and the selection stays the same.
                if (!MediaShareUtil.isConnected(context)) {
                    GlobalToast.showText(context, context.getString(R.string.not_connect_network));
                    return;
                }
                if (listener != null) {
                    listener.onDownloadRequested(m, holder.getAbsoluteAdapterPosition());
                }
            }
        }
    }

    public class FrameHolder extends RecyclerView.ViewHolder {
        private ImageView themeImage, downloadIcon, downloadDoneIcon, defaultThemeImage, lineView;
        private View overlayView, selectItemView, watchAdsView, indexView;
        private TextView frameIndexText;

        public FrameHolder(@NonNull View itemView) {
            super(itemView);
            themeImage = itemView.findViewById(R.id.theme_img);
            downloadIcon = itemView.findViewById(R.id.iv_dload);
            downloadDoneIcon = itemView.findViewById(R.id.iv_down);
            overlayView = itemView.findViewById(R.id.view_overlay);
            selectItemView = itemView.findViewById(R.id.view_select_item);
            defaultThemeImage = itemView.findViewById(R.id.theme_default);
            lineView = itemView.findViewById(R.id.view_line);
            watchAdsView = itemView.findViewById(R.id.view_watch_ads);
            frameIndexText = itemView.findViewById(R.id.tv_frame_idx);
            indexView = itemView.findViewById(R.id.view_idx);
        }
    }

    @Override
    public int getItemCount() {
        if (frames != null) {
            return frames.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull FrameHolder holder, int position) {
        // A null entry returns before any view is set or any click listener is attached.
        FrameModel m = frames.get(position);
        if (m == null) {
            return;
        }
        // load default image
        if (position == 0) {
            // defaultThemeImage is a placeholder behind the thumbnail; onResourceReady below hides
            // it once the real thumbnail has loaded.
            Glide.with(context)
                    .asBitmap()
                    .load(R.drawable.theme_none)
                    .override(300, 300)
                    .into(holder.defaultThemeImage);
            holder.frameIndexText.setVisibility(View.GONE);
            holder.indexView.setVisibility(View.GONE);
        } else {
            Glide.with(context)
                    .asBitmap()
                    .load(R.drawable.theme_default)
                    .override(300, 300)
                    .into(holder.defaultThemeImage);
            holder.indexView.setVisibility(View.VISIBLE);
            holder.frameIndexText.setVisibility(View.VISIBLE);
            // The label uses holder.getAbsoluteAdapterPosition(); for example, if it returns 3, the text reads "F - 3".
            holder.frameIndexText.setText(String.format(Locale.US, "F - %d", holder.getAbsoluteAdapterPosition()));
        }
        // load theme image
        ImageLoader.loadCachedImageWithListener(context, position == 0 ? R.drawable.theme_none : R.drawable.theme_default, m.thumbUrl,
                300, 300, new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false in both callbacks lets Glide go on with its usual
                        // handling of the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        holder.defaultThemeImage.setVisibility(View.INVISIBLE);
                        return false;
                    }
                }, holder.themeImage);

        // show download icon
        if (m.isDefault() || new File(m.storagePath).exists()) {
            holder.downloadIcon.setVisibility(View.INVISIBLE);
            holder.downloadDoneIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.downloadDoneIcon.setVisibility(View.VISIBLE);
        }
        // The watch-ads badge marks VIP frames while MyApplication.isPurchased is false.
        if (!MyApplication.isPurchased && m.isVip) {
            holder.watchAdsView.setVisibility(View.VISIBLE);
        } else {
            holder.watchAdsView.setVisibility(View.INVISIBLE);
        }
        // Row 0 overrides the choices made above and hides the download icons, the overlay and the
        // badge.
        if (position == 0) {
            holder.downloadIcon.setVisibility(View.INVISIBLE);
            holder.downloadDoneIcon.setVisibility(View.INVISIBLE);
            holder.overlayView.setVisibility(View.INVISIBLE);
            holder.watchAdsView.setVisibility(View.INVISIBLE);
        }

        // The listener keeps this bind's model, while onItemClick reads the holder's position at
        // click time.
        holder.itemView.setOnClickListener(view -> onItemClick(holder, m, view));

        // The selection line uses GONE for rows that are not selected, and onItemClick shows it
        // directly on the clicked row.
        if (selectedPosition == holder.getAbsoluteAdapterPosition()) {
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.lineView.setVisibility(View.GONE);
        }

    }



    @NonNull
    @Override
    public FrameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = ViewInflater.inflate(parent,R.layout.item_frame, parent, false);
        return new FrameHolder(root);
    }

    /**
     * This only stores the index; the caller has to refresh the rows for the line to move.
     */
    public void setSelectedPosition(int currentPosition) {
        this.selectedPosition = currentPosition;
    }
}

/*
 * Shows ThemeModel entries, where position 0 is a no-theme entry and the rest are downloadable
 * themes, and marks one selected row with a line view. A tap passes a double-tap filter, a shared
 * loading flag and a network check. It then either selects the theme or asks the OnThemeListener
 * to unlock or download it. The selection lives in selectedPosition. The owner clears loading with
 * setLoading(false) once it has handled a request, and can move the selection with
 * setSelectedPosition.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media2.ClickGuard;
import app.media2.GlobalToast;
import app.media2.ImageLoader;
import app.media2.MediaShareUtil;

import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.model.ThemeModel;
import com.bstech.slideshow.videomaker.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {
    public static interface OnThemeListener {
        void onThemeSelected(ThemeModel model, int itemIndex);

        void onThemeNeedsDownload(ThemeModel model, int itemIndex);

        void onThemeLocked(ThemeModel model, int itemIndex);
    }

    /**
     * Adapter index of the row that shows the line view; it starts at 0, the no-theme entry.
     */
    private int selectedPosition = 0;
    /**
     * Records only the index that setSelectedPosition rebinds before moving the selection.
     */
    private int previousPosition = -1;
    /**
     * Set by onThemeClick once a tap passes the network check. It is reset only when the tap hits
     * the already selected row or through setLoading, so any listener call leaves it true.
     */
    private boolean loading = false;
    private String TAG = ThemeAdapter.class.getSimpleName();
    private List<ThemeModel> themes;
    private OnThemeListener listener;
    private Activity activity;

    public ThemeAdapter(Activity activity, List<ThemeModel> themes, OnThemeListener onThemeListener) {
        this.themes = themes;
        this.listener = onThemeListener;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return themes != null ? themes.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ThemeViewHolder holder, @NonNull int position) {
        final ThemeModel model = themes.get(position);
        if (model == null) return;

        // Row 0 gets the theme_none drawable in the default icon slot; every other row gets
        // theme_default.
        if (position == 0) {
            Glide.with(activity).asBitmap().load(R.drawable.theme_none).override(300, 300).into(holder.getDefaultThemeIcon());
        } else {
            Glide.with(activity).asBitmap().load(R.drawable.theme_default).override(300, 300).into(holder.getDefaultThemeIcon());
        }

        ImageLoader.loadThumbnail(activity, model.getResThumbnail(), holder.getThemeImage());

        if (new File(model.getPathFile()).exists()) {
            holder.downloadIcon.setVisibility(View.INVISIBLE);
            holder.downArrowIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.downArrowIcon.setVisibility(View.VISIBLE);
        }

        if (!MyApplication.isPurchased && model.isRewardAds()) {
            holder.watchAdsView.setVisibility(View.VISIBLE);
        } else {
            holder.watchAdsView.setVisibility(View.INVISIBLE);
        }

        // Runs after the file and reward checks, so row 0 never shows download, overlay or badge
        // markers, whatever its model says.
        if (position == 0) {
            holder.downloadIcon.setVisibility(View.INVISIBLE);
            holder.downArrowIcon.setVisibility(View.INVISIBLE);
            holder.overlayView.setVisibility(View.INVISIBLE);
            holder.watchAdsView.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(v -> onThemeClick(holder, model, v));

        // Compared with the holder's absolute position; the row is rebound through
        // notifyItemChanged whenever the selection moves onto it or away from it.
        if (selectedPosition != holder.getAbsoluteAdapterPosition()) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public ThemeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent,R.layout.item_theme, parent, false);
        return new ThemeViewHolder(view);
    }

    private void onThemeClick(final ThemeViewHolder holder, ThemeModel model, View view) {
        if (ClickGuard.isDoubleClick()) return;

        if (loading) {
            GlobalToast.showText(activity, activity.getString(R.string.please_wait));
            return;
        }

        // Themes with status 8 skip the network check
        if (holder.getAbsoluteAdapterPosition() != 0 && model.getStatus() != 8) {
            if (!MediaShareUtil.isConnected(activity)) {
                GlobalToast.showText(activity, activity.getString(R.string.not_connect_network));
                loading = false;
                return;
            }
        }
        // Set before the listener calls, so a second tap while the owner downloads, unlocks or
        // applies the theme gets the please-wait toast.
        loading = true;

        // A tap on the row already selected, or with no listener set, takes the else branch and
        // releases the loading flag.
        if (listener != null && selectedPosition != holder.getAbsoluteAdapterPosition()) {
            if (holder.getAbsoluteAdapterPosition() == 0) {
                listener.onThemeSelected(model, holder.getAbsoluteAdapterPosition());

                holder.getLineView().setVisibility(View.VISIBLE);
                notifyItemChanged(selectedPosition);
                selectedPosition = holder.getAbsoluteAdapterPosition();
            } else {
                // The reward lock is checked before the file, so a locked theme reports
                // onThemeLocked even if its file exists; only unlocked themes with a file are
                // selected here.
                if (!MyApplication.isPurchased && model.isRewardAds()) {
                    listener.onThemeLocked(model, holder.getAbsoluteAdapterPosition());
                } else if (!new File(model.getPathFile()).exists()) {
                    listener.onThemeNeedsDownload(model, holder.getAbsoluteAdapterPosition());
                } else {
                    listener.onThemeSelected(model, holder.getAbsoluteAdapterPosition());

                    holder.getLineView().setVisibility(View.VISIBLE);
                    // The old row is notified before selectedPosition changes, but its rebind runs
                    // later and sees the new value, so it hides its line. For example, with row 2
                    // selected, tapping row 5 shows the line on row 5 and row 2 drops it.
                    notifyItemChanged(selectedPosition);
                    selectedPosition = holder.getAbsoluteAdapterPosition();
                }
            }
        } else {
            loading = false;
        }
    }

    /**
     * Lets the owner move the selection, for example after a download, and rebinds both the old
     * and the new row: moving from 3 to 5 rebinds rows 3 and 5.
     */
    public void setSelectedPosition(int pos) {
        previousPosition = selectedPosition;
        selectedPosition = pos;

        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        private ImageView themeImage;
        private ImageView downloadIcon;
        private ImageView downArrowIcon;
        private View overlayView;
        private View selectItemView;
        private ImageView defaultThemeIcon;
        private ImageView lineView;
        private View watchAdsView;

        public ThemeViewHolder(@NonNull View itemView) {
            super(itemView);
            themeImage = itemView.findViewById(R.id.theme_img);
            downloadIcon = itemView.findViewById(R.id.iv_dload);
            downArrowIcon = itemView.findViewById(R.id.iv_down);
            overlayView = itemView.findViewById(R.id.view_overlay);
            selectItemView = itemView.findViewById(R.id.view_select_item);
            defaultThemeIcon = itemView.findViewById(R.id.theme_default);
            lineView = itemView.findViewById(R.id.view_line);
            watchAdsView = itemView.findViewById(R.id.view_watch_ads);
        }

        public ImageView getThemeImage() {
            return themeImage;
        }

        public ImageView getDownloadIcon() {
            return downloadIcon;
        }

        public ImageView getDownArrowIcon() {
            return downArrowIcon;
        }

        public ImageView getDefaultThemeIcon() {
            return defaultThemeIcon;
        }

        public ImageView getLineView() {
            return lineView;
        }

        public View getOverlayView() {
            return overlayView;
        }

        public View getWatchAdsView() {
            return watchAdsView;
        }
    }
}

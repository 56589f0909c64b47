/*
 * Lists a project's scenes, each with a preview picture, its 1-based number, its duration in
 * seconds and a border on the selected one. The selected index moves either through
 * setSelectedPosition from outside or through a tap. A tap moves the index first and then reports
 * the scene and its position to the listener. Previews load through Glide from a file path, or
 * fall back to the scene's icon resource when there is no path.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media2.ClickGuard;
import com.dallavan.vmaker21.model.SceneMode;
import com.bstech.slideshow.videomaker.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * The project's scenes in order: preview picture, number and duration of each. The highlighted
 * scene shows a border; a tap reports the scene and its position.
 */
public class SceneAdapter extends RecyclerView.Adapter<SceneAdapter.SceneViewHolder> {

    public Context context;
    public List<SceneMode> scenes;
    public SceneListener listener;
    /**
     * Starts at 0, so the first scene is highlighted until moved.
     */
    public int selectedPosition = 0;

    public interface SceneListener {
        void onSceneClicked(SceneMode sceneMode, int position);
    }

    public SceneAdapter(Context context, List<SceneMode> scenes, SceneListener listener) {
        this.context = context;
        this.scenes = scenes;
        this.listener = listener;
    }

    /**
     * Unlike a tap, this does not call the listener. It rebinds the old and new rows without
     * checking them against getItemCount(), so callers pass an index inside the list.
     */
    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public SceneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.item_scene, parent, false);
        return new SceneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SceneViewHolder holder, int position) {
        SceneMode scene = scenes.get(position);
        String thumb = scene.getPathThumbnail();
        if (thumb != null) {
            // The preview file is rewritten in place when a scene is edited; its date keys the cache.
            Glide.with(context).load(thumb).signature(new ObjectKey(new File(thumb).lastModified()))
                    .centerCrop().into(holder.thumbnail);
        } else {
            // Clearing cancels any pending Glide request on this recycled view, so a late preview
            // of another scene cannot replace the icon set next.
            Glide.with(context).clear(holder.thumbnail);
            holder.thumbnail.setImageResource(scene.getResIcon());
        }
        // Positions are 0-based and labels 1-based: position 0 shows "1". Locale.US keeps ASCII
        // digits whatever the device locale.
        holder.indexText.setText(String.format(Locale.US, "%d", position + 1));
        // %d needs an integral duration; a value of 5 shows as "5s".
        holder.durationText.setText(String.format(Locale.US, "%ds", scene.getDuration()));
        // INVISIBLE keeps the border's space in the layout, whereas GONE would remove it.
        holder.selectedView.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            if (ClickGuard.isDoubleClick()) {
                return;
            }
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // There is no same-position check here, so tapping the highlighted scene again still
            // rebinds it and calls the listener.
            setSelectedPosition(pos);
            if (listener != null) {
                listener.onSceneClicked(scenes.get(pos), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return scenes != null ? scenes.size() : 0;
    }

    public class SceneViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView indexText;
        public TextView durationText;
        public View selectedView;

        public SceneViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_scene_thumb);
            indexText = itemView.findViewById(R.id.tv_scene_idx);
            durationText = itemView.findViewById(R.id.tv_scene_duration);
            selectedView = itemView.findViewById(R.id.view_scene_selected);
        }
    }
}

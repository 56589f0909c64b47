/*
 * Lists the default scene layouts, showing each one's icon and name. It keeps no selection and has
 * no notion of a current item. Each tap that passes the double-click guard sends the listener the
 * result of copy() on the tapped entry, together with its position.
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

import java.util.List;

/**
 * Scene layouts offered when a scene is added: icon and name of each default layout. A tap hands
 * a copy of the layout to the listener, so the defaults stay unchanged.
 */
public class SceneModeAdapter extends RecyclerView.Adapter<SceneModeAdapter.SceneModeViewHolder> {

    public Context context;
    public List<SceneMode> modes;
    public SceneModeListener listener;

    public interface SceneModeListener {
        void onSceneModeSelected(SceneMode sceneMode, int position);
    }

    public SceneModeAdapter(Context context, List<SceneMode> modes, SceneModeListener listener) {
        this.context = context;
        this.modes = modes;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SceneModeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.item_style, parent, false);
        return new SceneModeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SceneModeViewHolder holder, int position) {
        SceneMode mode = modes.get(position);
        // The icon comes from a resource id and the name from getName(). Nothing here depends on
        // the row's earlier state, so recycling needs no reset.
        holder.icon.setImageResource(mode.getResIcon());
        holder.nameText.setText(mode.getName());
        holder.itemView.setOnClickListener(v -> {
            if (ClickGuard.isDoubleClick()) {
                return;
            }
            int pos = holder.getBindingAdapterPosition();
            // The listener gets copy() of the entry rather than the list object itself. A new copy
            // is made on each tap, including repeated taps on the same layout. Both a missing
            // listener and NO_POSITION drop the tap.
            if (pos != RecyclerView.NO_POSITION && listener != null) {
                listener.onSceneModeSelected(modes.get(pos).copy(), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return modes != null ? modes.size() : 0;
    }

    public class SceneModeViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameText;

        public SceneModeViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_transition);
            nameText = itemView.findViewById(R.id.tv_name_style);
        }
    }
}

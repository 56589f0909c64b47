package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media2.GlobalToast;

import com.dallavan.vmaker21.model.SceneMode;
import com.bstech.slideshow.videomaker.R;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Adapter for displaying scene/transition style options.
 *
 * Each item shows a thumbnail and the style name; clicking selects the style
 * unless a previous selection is still loading.
 */
public class SceneStyleAdapter extends RecyclerView.Adapter<SceneStyleAdapter.StyleViewHolder> {
    private Context context;
    private List<SceneMode> styles;
    private OnStyleSelectedListener listener;

    /**
     * Prevents multiple rapid style changes. Set to true when the user selects
     * a style and reset through setLoading.
     */
    private boolean loading = false;

    /**
     * Callers must pass false once the chosen style has finished applying. Until then every click
     * only shows the wait message.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @NonNull
    @Override
    public StyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.item_style, parent, false);
        return new StyleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StyleViewHolder holder, int position) {
        // Captured as final so the click listener reports the style that was bound to this row.
        final SceneMode style = styles.get(position);

        // Load thumbnail for scene style preview
        Glide.with(context).asBitmap().load(style.getResIcon()).into(holder.thumbnail);
        holder.nameText.setText(style.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made while a style is loading are rejected with a toast, not queued.
                if (loading) {
                    GlobalToast.showText(context, context.getString(R.string.please_wait));
                    return;
                }
                // loading is set only when a listener exists. Without a listener, clicks never
                // block later clicks.
                if (listener != null) {
                    loading = true;
                    // position is the value captured at bind time, not read again at click time.
                    listener.onStyleSelected(position, style);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // styles must not be null; this count has no guard.
        return styles.size();
    }

    /**
     * Constructor for creating a new SceneStyleAdapter.
     *
     * @param context  Context for image loading and messages
     * @param styles   List of SceneMode models (style data)
     * @param listener Click callback for style selection
     */
    public SceneStyleAdapter(Context context, List<SceneMode> styles, OnStyleSelectedListener listener) {
        this.context = context;
        this.styles = styles;
        this.listener = listener;
    }

    /**
     * Interface for style selection callbacks.
     */
    public interface OnStyleSelectedListener {

        /**
         * Called when a style is selected by the user.
         *
         * @param position Position in the adapter list
         * @param style    Selected scene
         */
        void onStyleSelected(int position, SceneMode style);
    }

    /**
     * ViewHolder for displaying a single style item.
     */
    public class StyleViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView nameText;

        /**
         * Constructor - initializes view references.
         *
         * @param itemView The inflated item view
         */
        public StyleViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_transition);
            nameText = itemView.findViewById(R.id.tv_name_style);
        }
    }
}

/*
 * Shows a grid of GalleryModel photos that can be picked up to a limit, with an overlay and a
 * check box on each selected photo. Whether a photo is selected is always decided by
 * photo.isSelected against the shared selectedPaths set. The adapter only reads the size of
 * selectedImages and never adds to it or to selectedPaths itself. So both the limit and the
 * selected state depend on what the listener's owner stores after onPhotoSelected and
 * onPhotoDeselected. setLoading and setMaxPhotos change how clicks are handled without rebinding
 * any row.
 */
package adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.media2.GlobalToast;

import com.dallavan.vmaker21.model.GalleryModel;
import com.bstech.slideshow.videomaker.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.List;
import java.util.Set;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryHolder> {

    private Context context;

    private List<GalleryModel> images;
    private List<GalleryModel> selectedImages;
    /**
     * Compared with >= against the size of selectedImages, so a value of n allows n picks; the
     * default is 50.
     */
    private int maxPhotos = 50;
    private GalleryListener listener;
    /**
     * While true, every click only shows the please-wait toast.
     */
    private boolean loading = false;
    private Set<String> selectedPaths;

    public static class GalleryHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private View checkBox;
        private View selectOverlay;
        
        public GalleryHolder(View root) {
            super(root);
            thumbnail = root.findViewById(R.id.iv_thumbnail);
            checkBox = root.findViewById(R.id.checkbox);
            selectOverlay = root.findViewById(R.id.view_select);
        }
    }
    
    public GalleryAdapter(Context context, List<GalleryModel> images, List<GalleryModel> imagesSelected, GalleryAdapter.GalleryListener listener, Set<String> selectedImgs) {
        this.context = context;
        this.images = images;
        this.listener = listener;
        this.selectedImages = imagesSelected;
        this.selectedPaths = selectedImgs;
    }

    @NonNull
    @Override
    public GalleryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent,R.layout.item_gallery, parent, false);
        return new GalleryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final GalleryHolder holder, int position) {
        GalleryModel photo = images.get(position);
        // The load listener marks the photo as broken when Glide fails, so later clicks on it are
        // refused.
        Glide.with(context).load(photo.getPath()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // The flag is set asynchronously, so a click before the failure is reported still
                // goes through the checks below.
                photo.setError(true);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).apply(new RequestOptions()
                        .override(300,300)
                        .transform(new CenterCrop(),new RoundedCorners(28))
                        .error(R.drawable.photo_error))
                .into(holder.thumbnail);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: loading, then broken image, then missing file, then the
                // selection limit.
                if (loading){
                    GlobalToast.showText(context,context.getString(R.string.please_wait));
                    return;
                }
                if (photo.isError()){
                    GlobalToast.showText(context,context.getString(R.string.error_photo));
                    return;
                }
                // A missing file only blocks selecting. A photo that is already selected can still
                // be deselected after its file is gone.
                if (!new File(photo.getPath()).exists() && !photo.isSelected(selectedPaths)){
                    GlobalToast.showResText(context, R.string.file_not_exists);
                    return;
                }
                // With a null listener, neither branch runs and the click has no effect.
                if (listener != null && !photo.isSelected(selectedPaths)) {
                    // For example, with the default limit of 50 and 50 photos already chosen, the
                    // toast reads the limit text, then " 50 ", then the photos text and "!".
                    if (selectedImages.size() >= maxPhotos){
                        String content = context.getString(R.string.limited_photos) + " " + maxPhotos + " " + context.getString(R.string.photos) + "!";
                        GlobalToast.showText(context, content);
                        return;
                    }
                    photo.setSelect(true);
                    holder.selectOverlay.setVisibility(View.VISIBLE);
                    holder.checkBox.setVisibility(View.VISIBLE);
                    listener.onPhotoSelected(photo);
                } else if (listener != null && photo.isSelected(selectedPaths)) {
                    photo.setSelect(false);
                    holder.selectOverlay.setVisibility(View.GONE);
                    holder.checkBox.setVisibility(View.GONE);
                    listener.onPhotoDeselected(photo);
                }
            }
        });

        // colored photo if selected
        if (photo.isSelected(selectedPaths)) {
            holder.selectOverlay.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
        }else {
            holder.selectOverlay.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    public void setLoading(boolean loadingCollage){
        this.loading = loadingCollage;
    }

    /**
     * This takes effect on the next click only; rows that are already bound are not refreshed.
     */
    public void setMaxPhotos(int numberPic){
        this.maxPhotos = numberPic;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public boolean isLoading() {
        return loading;
    }

    public interface GalleryListener {
        void onPhotoSelected(GalleryModel photo);
        void onPhotoDeselected(GalleryModel photo);
    }
}

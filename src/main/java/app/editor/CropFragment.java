/*
 * Shows a copy of a source bitmap in a crop view with a horizontal list of aspect ratios, and lets
 * the user flip, rotate, pick a ratio and crop. newInstance copies the bitmap, takes the starting
 * ratio index from the edit state and puts the media model in the arguments. onViewCreated then
 * builds the ratio list before initViews, because the adapter and setCustomRatio both index into
 * it. About 400 ms later the stored rotation, flip and crop frame are restored. The shared
 * selectedRatio index drives the crop mode, where index 0 means free cropping. Results reach the
 * CropListener from the background crop callback.
 */
package app.editor;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.vmaker21.model.MediaModel;
import com.bstech.slideshow.videomaker.R;
import com.isseiaoki.simplecropview.CropImageView2;

import adapters.RatioCropAdapter;
import app.edit.model.EditState;
import app.imageedit.BackgroundExecutor;
import app.model.AspectRatio;
import app.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CropFragment extends BaseFragment implements View.OnClickListener, RatioCropAdapter.RatioSelectListener {
    public static final String KEY_MEDIA_MODEL = "dw.key.media.model";

    public CropImageView2 cropImageView;
    public View loadingView;
    public List<AspectRatio> ratios = new ArrayList<>();
    public RatioCropAdapter cropSizeAdapter;
    public RecyclerView cropSizeList;
    public Bitmap sourceBitmap;
    public int selectedRatio = 0;
    public EditState editorItem;
    public BackgroundExecutor executor;
    @Nullable
    public CropListener listener = null;

    public static CropFragment newInstance(Bitmap sourceBitmap, EditState editorItem, MediaModel mediaModel) {
        CropFragment instance = new CropFragment();
        if (sourceBitmap != null) {
            // The mutable ARGB_8888 copy is the bitmap that onDestroyView recycles, so the
            // caller's bitmap is left intact; a null source leaves sourceBitmap null.
            instance.sourceBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        instance.editorItem = editorItem;
        // editorItem is dereferenced here, so newInstance needs a non-null edit state. The index
        // it returns must fit within the list that populateRatios builds.
        instance.selectedRatio = editorItem.getCropPosition();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_MEDIA_MODEL, mediaModel);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // cropAndApply uses this executor, so it must be set before the apply button can be
        // pressed.
        executor = new BackgroundExecutor();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop_image, container, false);
    }

    @Override
    public void onDestroyView() {
        // Only the private copy is recycled, and the isRecycled check stops a second recycle if
        // the view is destroyed again.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        viewDestroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewCreated = true;
        populateRatios();
        initViews(view);
    }

    public final void populateRatios() {
        // Index 0 is treated as free mode by initViews and onRatioSelected, so its 1000 by 1000
        // size is never passed to setCustomRatio.
        ratios.add(new AspectRatio("Free ratio", "Free ratio", 1000f, 1000f));
        if (getArguments() != null) {
            MediaModel mediaModel = getArguments().getParcelable(KEY_MEDIA_MODEL);
            // AutoFix takes its ratio from the media model's grid size, and it sits at index 1
            // only when arguments exist.
            ratios.add(new AspectRatio("AutoFix", "AutoFix", mediaModel.getGridX(), mediaModel.getGridY()));
        }
        ratios.add(new AspectRatio("Ins", "4:5", 4, 5));
        // Float sizes are cast to int when applied. For example, 600f by 315f becomes 600:315, and
        // 2560f by 1440f becomes 2560:1440, which is 16:9.
        ratios.add(new AspectRatio("Ins", "Ins Horizontal", 600f, 315f));
        ratios.add(new AspectRatio("Ins", "9:16", 9, 16));
        ratios.add(new AspectRatio("Fb", "1:1", 1, 1));
        ratios.add(new AspectRatio("Youtube Cover", "Youtube Cover", 2560f, 1440f));
        ratios.add(new AspectRatio("Twitter Cover", "Twitter Cover", 3, 1));
        ratios.add(new AspectRatio("Ratio", "1:2", 1, 2));
        ratios.add(new AspectRatio("Ratio", "2:3", 2, 3));
        ratios.add(new AspectRatio("Ratio", "3:4", 3, 4));
        ratios.add(new AspectRatio("Ratio", "5:4", 5, 4));
        ratios.add(new AspectRatio("Ratio", "4:3", 4, 3));
        ratios.add(new AspectRatio("Ratio", "3:2", 3, 2));
        ratios.add(new AspectRatio("Ratio", "2:1", 2, 1));
    }

    public final void initViews(View view) {
        loadingView = view.findViewById(R.id.loading_view);
        cropSizeList = view.findViewById(R.id.rv_crop_size);
        cropImageView = view.findViewById(R.id.crop_image_view);
        cropSizeAdapter = new RatioCropAdapter(getContext(), ratios, cropSizeList, selectedRatio);
        cropSizeAdapter.listener = this;
        cropSizeList.setAdapter(cropSizeAdapter);
        cropSizeList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        cropImageView.setImageBitmap(sourceBitmap);
        if (selectedRatio == 0) {
            cropImageView.setCropMode(CropImageView2.CropMode.FREE);
        } else {
            // Restores the saved ratio by index, using the same int truncation as onRatioSelected.
            cropImageView.setCustomRatio((int) ratios.get(selectedRatio).getRatioWidth(), (int) ratios.get(selectedRatio).getRatioHeight());
        }
        cropImageView.setAnimationEnabled(false);
        if (editorItem != null) {
            // A fake overlay is drawn while a saved crop rect exists, and applyInitialState turns
            // it off once the real frame is restored.
            cropImageView.setDrawFakeOverlay(editorItem.getCropRect() != null);
        }
        showView(loadingView);
        // The restore is posted 400 ms later, with the loading view shown meanwhile, and it is
        // skipped when the resumed flag is set.
        cropImageView.postDelayed(() -> applyInitialState(), 400L);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_apply).setOnClickListener(this);
        view.findViewById(R.id.btn_flip).setOnClickListener(this);
        view.findViewById(R.id.btn_rotate).setOnClickListener(this);
    }

    // Restores the rotation, flip and crop frame of the item being edited
    private void applyInitialState() {
        if (!resumed) {
            hideView(loadingView);
            cropImageView.setDrawFakeOverlay(false);
            // The stored rotation is turned into an enum constant name, for example 90 becomes
            // "ROTATE_90D". A name with no matching constant makes valueOf throw
            // IllegalArgumentException.
            cropImageView.rotateImage(CropImageView2.RotateDegrees.valueOf(String.format(Locale.US, "ROTATE_%dD", (int) editorItem.getRotation())));
            cropImageView.setFlipHorizontal(editorItem.isFlipHorizontal());
            // The frame rect is set last, after rotation and flip, so it applies to the image in
            // its restored orientation.
            cropImageView.setFrameRect(editorItem.getCropRect());
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // Dispatches on the clicked view's id across the four buttons wired in initViews; any
        // other id does nothing.
        switch (v.getId()) {
            case R.id.btn_apply:
                cropAndApply();
                break;
            case R.id.btn_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.btn_flip:
                if (cropImageView != null) {
                    cropImageView.flipHorizontal();
                }
                break;
            case R.id.btn_rotate:
                if (cropImageView != null) {
                    // Each press turns the image one ROTATE_M90D step, and getAngle later reports
                    // the total for onCropped.
                    cropImageView.rotateImage(CropImageView2.RotateDegrees.ROTATE_M90D);
                }
                break;
            default:
                // do nothing
                break;
        }
    }

    public final void cropAndApply() {
        showView(loadingView);
        // Cropping runs on the background executor. On failure the loading view is hidden and the
        // listener is told the crop was cancelled.
        executor.execute(() -> getCroppedBitmap(), new BackgroundExecutor.Callback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap data) {
                hideView(loadingView);
                if (listener != null) {
                    // Reports the index into ratios together with frame, angle and horizontal flip.
                    listener.onCropped(data, selectedRatio, cropImageView.getFrameRect(), cropImageView.getAngle(), cropImageView.isFlipHorizontal());
                }
            }

            @Override
            public void onError(Exception exception) {
                hideView(loadingView);
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    private Bitmap getCroppedBitmap() throws Exception {
        return cropImageView.getCroppedBitmap();
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public CropFragment setListener(@Nullable CropListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onRatioSelected(int position) {
        // Stored so onCropped reports the index of the ratio last chosen.
        this.selectedRatio = position;
        if (position == 0) {
            cropImageView.setCropMode(CropImageView2.CropMode.FREE);
        } else {
            cropImageView.setCustomRatio((int) ratios.get(position).getRatioWidth(), (int) ratios.get(position).getRatioHeight());
        }
    }

    /**
     * Receives either a cancel, which is also sent when cropping fails, or the cropped bitmap with
     * the ratio index, frame, angle and flip state.
     */
    public interface CropListener {
        void onCancel();

        void onCropped(Bitmap sourceBitmap, int ratioPosition, RectF cropRect, float angle, boolean isFlipH);
    }
}

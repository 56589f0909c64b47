package adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media2.BackgroundHelper;
import app.media2.ClickGuard;
import app.gradient.GradientColors;
import com.dallavan.vmaker21.custom.view.TextViewRegular;
import com.dallavan.vmaker21.model.BackgroundModel;
import com.bstech.slideshow.videomaker.R;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Adapter for a horizontal-style list of background choices (plain colour, gradient, image or
 * none); each bind picks which views of the row are shown from the model type, and clicks drive
 * selection and an edit-mode cycle for images picked from user storage, then report to the
 * listener.
 */
public class BackgroundChildAdapter extends RecyclerView.Adapter<BackgroundChildAdapter.BackgroundChildViewHolder> {
    public final String tag = BackgroundChildAdapter.class.getSimpleName();
    /**
     * The list is held by reference, so changes the caller makes to it show on the next bind; a
     * null list yields zero items rather than failing.
     */
    public List<BackgroundModel> backgroundModels;
    public Context context;
    /**
     * Starts at 0, so the first row is treated as selected until a click or setSelectedPosition
     * changes it.
     */
    public int selectedPosition = 0;
    public BackgroundChildListener listener;

    public BackgroundChildAdapter(Context context, List<BackgroundModel> template, BackgroundChildListener listener) {
        this.context = context;
        this.backgroundModels = template;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (backgroundModels != null) return backgroundModels.size();
        return 0;
    }

    @NonNull
    @Override
    public BackgroundChildViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent,R.layout.item_background_child, parent, false);
        return new BackgroundChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BackgroundChildViewHolder holder, @NonNull final int position) {
        // Each view is reset from scratch below because holders are recycled, and a state left
        // from another row would otherwise leak into this one.
        BackgroundModel model = backgroundModels.get(position);
        holder.blurEditView.setVisibility(View.GONE);
        if (model.getType() == BackgroundModel.BackgroundType.BG_COLOR.value) {
            holder.colorView.setVisibility(View.VISIBLE);
            holder.backgroundImage.setVisibility(View.INVISIBLE);
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for anything else, so a bad colour string fails the bind.
            holder.colorView.setBackgroundColor(Color.parseColor(model.getStringColor()));
            holder.addBgText.setVisibility(View.GONE);
            holder.addBgIcon.setVisibility(View.GONE);
        } else if (model.getType() == BackgroundModel.BackgroundType.BG_GRADIENT.value) {
            holder.colorView.setVisibility(View.VISIBLE);
            holder.backgroundImage.setVisibility(View.INVISIBLE);
            // The model's colour values are converted by GradientColors.toColors into the int
            // array that GradientDrawable needs, and drawn in the model's orientation.
            GradientDrawable gd2=new GradientDrawable(model.getColorItem().getOrientation(),GradientColors.toColors(model.getColorItem().getColors()));
            holder.colorView.setBackground(gd2);
            holder.addBgText.setVisibility(View.GONE);
            holder.addBgIcon.setVisibility(View.GONE);
        }else if (model.getType() == BackgroundModel.BackgroundType.BG_IMAGE.value) {
            holder.colorView.setVisibility(View.INVISIBLE);
            holder.backgroundImage.setVisibility(View.VISIBLE);
            // A storage image with no chosen path shows the add placeholder, icon and label
            // instead of a picture.
            if (model.isChooseFromUserStorage() && model.getPath().isEmpty()){
                holder.addBgText.setVisibility(View.VISIBLE);
                holder.addBgIcon.setVisibility(View.VISIBLE);
                holder.addBgIcon.setImageResource(R.drawable.ic_add_background);
                Glide.with(context).asBitmap().load(R.drawable.background_add_img).centerCrop().into(holder.backgroundImage);
            }else{
                Glide.with(context).asBitmap().load(model.getPath()).centerCrop().into(holder.backgroundImage);
                holder.addBgText.setVisibility(View.GONE);
                holder.addBgIcon.setVisibility(View.GONE);
            }
        }else {//none

            // Any type not matched above is drawn as the none tile; colorView visibility is left
            // as the recycled holder had it.
            Glide.with(context).asBitmap().load(R.drawable.theme_none).centerCrop().into(holder.backgroundImage);

            holder.addBgText.setVisibility(View.GONE);
            holder.addBgIcon.setVisibility(View.GONE);

        }

        // Rows other than the selected one always hide the indicator; the selected one shows it
        // only when it is not an empty image slot, and otherwise leaves it unchanged.
        if (position == selectedPosition) {
            if (model.getType() != BackgroundModel.BackgroundType.BG_IMAGE.value ||!model.getPath().isEmpty()) {
                if (model.isChooseFromUserStorage()){
                    // The icon mirrors the edit mode the click handler advances: hidden when
                    // NOT_SELECTED, adjust icon when SELECTED, and the close icon plus blur
                    // overlay for any other mode.
                    if (model.getEditMode() == BackgroundModel.EditMode.NOT_SELECTED.value){
                        holder.addBgIcon.setVisibility(View.GONE);
                    }else if (model.getEditMode() == BackgroundModel.EditMode.SELECTED.value){
                        holder.addBgIcon.setVisibility(View.VISIBLE);
                        holder.addBgIcon.setImageResource(R.drawable.ic_adjust_background);
                    }
                    else{
                        holder.addBgIcon.setImageResource(R.drawable.ic_close_blur_bg);
                        holder.blurEditView.setVisibility(View.VISIBLE);
                        holder.addBgIcon.setVisibility(View.VISIBLE);
                        holder.blurEditView.setVisibility(View.VISIBLE);
                    }
                }else{
                    holder.addBgIcon.setImageResource(R.drawable.ic_add_background);
                    holder.addBgIcon.setVisibility(View.GONE);
                }
                holder.selectedIndicator.setVisibility(View.VISIBLE);
            }
        }else{
            holder.selectedIndicator.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped by ClickGuard, and taps are ignored entirely while
                // BackgroundHelper.loaded is true.
                if (ClickGuard.isDoubleClick())  return;
                if (BackgroundHelper.loaded.get()){
                    return;
                }
                // The blur overlay is cleared first and only turned back on when the mode moves
                // from SELECTED to BLUR.
                holder.blurEditView.setVisibility(View.GONE);
                if (model.getType() != BackgroundModel.BackgroundType.BG_IMAGE.value ||!model.getPath().isEmpty()) {

                    // Each tap on a storage image advances one step; once FINISH is reached no
                    // branch matches, so further taps leave the mode as it is.
                    if (model.isChooseFromUserStorage()){
                        // edit mode cycles: not selected -> selected -> blur -> finish
                        if (model.getEditMode() == BackgroundModel.EditMode.NOT_SELECTED.value){
                            holder.addBgIcon.setVisibility(View.VISIBLE);
                            holder.addBgIcon.setImageResource(R.drawable.ic_adjust_background);
                            model.setEditMode(BackgroundModel.EditMode.SELECTED.value);
                        }else if (model.getEditMode() == BackgroundModel.EditMode.SELECTED.value){
                            holder.addBgIcon.setImageResource(R.drawable.ic_close_blur_bg);
                            holder.blurEditView.setVisibility(View.VISIBLE);
                            model.setEditMode(BackgroundModel.EditMode.BLUR.value);
                        }else if (model.getEditMode() == BackgroundModel.EditMode.BLUR.value){
                            holder.addBgIcon.setImageResource(R.drawable.ic_adjust_background);
                            model.setEditMode(BackgroundModel.EditMode.FINISH.value);
                        }
                    }else{
                        holder.addBgIcon.setImageResource(R.drawable.ic_add_background);
                        holder.addBgIcon.setVisibility(View.GONE);
                    }
                    holder.selectedIndicator.setVisibility(View.VISIBLE);

                }
                // selectedPosition still holds the previous selection here, so this rebinds the
                // old row (hiding its indicator); for a storage item it stays unchanged, so the
                // same row is rebound.
                notifyItemChanged(selectedPosition);
                if (listener != null) {
                    // Storage items report on every tap: an empty path goes to
                    // onBackgroundClicked, a set path to onAddImageClick, and selectedPosition is
                    // not moved.
                    if (model.isChooseFromUserStorage()){
                        if (model.getPath().isEmpty()){
                            listener.onBackgroundClicked(model,position,holder.itemView);
                        }else{
                            listener.onAddImageClick(model);
                        }
                    }else{
                        // Other items report only when the tap changes the selection, e.g. tapping
                        // row 3 while row 3 is selected sends nothing, while tapping row 5 reports
                        // 5 and stores it.
                        if (selectedPosition != position) {
                            listener.onBackgroundClicked(model,position,holder.itemView);
                            selectedPosition = position;
                        }
                    }
                }
            }
        });

        // Runs after the type branches, so the first row always shows the image view and hides the
        // colour view whatever its type.
        if(position==0){
            holder.colorView.setVisibility(View.INVISIBLE);
            holder.backgroundImage.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Holds the row's views, looked up once per inflated row and reused on every later bind.
     */
    public static class BackgroundChildViewHolder extends RecyclerView.ViewHolder {
        public ImageView backgroundImage;
        public ImageView colorView;
        public ImageView addBgIcon;
        public View selectedIndicator;
        public TextViewRegular nameLabel;
        public TextViewRegular addBgText;
        public View blurEditView;
        public BackgroundChildViewHolder(@NonNull View itemView) {
            super(itemView);
            backgroundImage = itemView.findViewById(R.id.iv_background);
            colorView = itemView.findViewById(R.id.iv_color);
            addBgIcon = itemView.findViewById(R.id.iv_add_bg);
            selectedIndicator = itemView.findViewById(R.id.item_choose);
            addBgText = itemView.findViewById(R.id.tv_add_bg_image);
            blurEditView = itemView.findViewById(R.id.view_blur_edit);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the index; callers must notify the adapter themselves for the rows to redraw.
     */
    public void setSelectedPosition(int oldPosition) {
        this.selectedPosition = oldPosition;
    }


    public void setListener(BackgroundChildListener onBackgroundChildAdapterListener) {
        listener = onBackgroundChildAdapterListener;
    }

    /**
     * Callback for row taps; the view passed to onBackgroundClicked is the tapped row's itemView.
     */
    public interface BackgroundChildListener {
        void onBackgroundClicked(BackgroundModel backgroundModel,int pos,View view);
        void onAddImageClick(BackgroundModel backgroundModel);
    }
}

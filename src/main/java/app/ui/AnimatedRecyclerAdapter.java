/*
 * Adapter base that adds two optional animation layers and single-row selection to a RecyclerView.
 * After enableAnimations, each attached holder is handed to AnimationHelper with itemAnimResId,
 * and its animation is cleared when it detaches. Separately, initAnimation or useSlideAnimation
 * stores a layout animation resource that runLayoutAnimation applies to the whole list just before
 * refreshing all rows. setSelectedPosition keeps selectedPosition and the redrawn rows in step.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bstech.slideshow.videomaker.R;

import app.ads.NativeAd;

import app.imageedit.AnimationHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class AnimatedRecyclerAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    public static final int ANIM_NONE = 0;
    public static final int ANIM_FADE = 1;

    public Context context;
    public Fragment fragment;
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public List<NativeAd> items = new ArrayList<>();

   /**
    * -1 means no layout animation; runLayoutAnimation then only refreshes the data.
    */
   public int layoutAnimResId = -1;
   public int selectedPosition = RecyclerView.NO_POSITION;
   public OnItemClickListener listener = null;

    @Override
public void onViewAttachedToWindow(@NonNull T holder) {
        // Animates only after enableAnimations succeeded, so holders attached earlier or on older
        // devices appear without animation.
        if (animationEnabled && recyclerView != null && layoutManager != null) {
            animateItem(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull T holder) {
        // Stops any animation still running on a view leaving the window, so a recycled view
        // starts clean.
        if (animationEnabled) {
            clearItemAnimation(holder);
        }
    }

    public boolean animationEnabled = false;

    public void enableAnimations(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager) {
        // Only on API levels above O (26); on O and below the fields stay unchanged and items
        // never animate.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            this.animationEnabled = true;
            this.recyclerView = recyclerView;
            this.layoutManager = layoutManager;
        }
    }
    public int itemAnimResId = R.anim.fly_left;

    @SuppressLint("NotifyDataSetChanged")
    public void runLayoutAnimation() {
        // CHỈ áp dụng Layout Animation
        if (context != null && layoutAnimResId != -1) {
            final LayoutAnimationController controller =
                    AnimationUtils.loadLayoutAnimation(context, layoutAnimResId);
            recyclerView.setLayoutAnimation(controller);
            recyclerView.scheduleLayoutAnimation();
        }
        // Runs even without a layout animation, so every call rebinds all items.
        this.notifyDataSetChanged();
    }

    /**
     * Example: moving from 2 to 5 refreshes rows 2 and 5; selecting 5 again refreshes only row 5.
     */
    public void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;
        if (oldPosition != position) {
            notifyItemChanged(oldPosition);
        }
        notifyItemChanged(selectedPosition);
    }

    /**
     * Khởi tạo Animation cho RecyclerView từ file Layout Animation Resource.
     *
     * @param recyclerView   Đối tượng RecyclerView cần gắn Animation.
     * @param animResId      ID của file Animation XML (định dạng <layoutAnimation>).
     */
    public void initAnimation(RecyclerView recyclerView, int animResId) {
        this.recyclerView = recyclerView;
        this.layoutAnimResId = animResId; // Lưu ID của file Layout Animation
    }

    public final void clearItemAnimation(T holder) {
        holder.itemView.clearAnimation();
    }

    /**
     * Requires layoutManager to be a LinearLayoutManager; any other type fails the cast.
     */
    public void animateItem(T holder) {
        AnimationHelper.playItemAnimation(
                recyclerView,
                (LinearLayoutManager) layoutManager,
                holder,
                itemAnimResId
        );
    }

    /**
     * Takes effect for holders attached after the call; the default is fly_left.
     */
    public void setAnimationResId(int resId) {
        this.itemAnimResId = resId;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void useSlideAnimation(RecyclerView recyclerView) {
        // Gọi initAnimation với ID của Layout Animation trượt từ trái sang phải
        this.initAnimation(recyclerView, R.anim.layout_animation_slide_left_to_right);
    }

}

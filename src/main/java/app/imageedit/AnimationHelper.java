package app.imageedit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bstech.slideshow.videomaker.R;

public class AnimationHelper {
    /**
     * Plays the animation resource `index` on the item's view only while the list is scrolling and
     * the item's position is at or past the value from findFirstVisibleItemPosition(). With no layout manager that threshold
     * is 0, so any position qualifies.
     */
    public static void playItemAnimation(RecyclerView recyclerView, LinearLayoutManager layoutManager, RecyclerView.ViewHolder viewHolder, int index) {
        int firstVisibleItem;
        View view = viewHolder.itemView;
        int itemPosition = viewHolder.getAdapterPosition();
        if (layoutManager != null) {
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        } else {
            firstVisibleItem = 0;
        }
        // Items bound during the first layout or a data refresh are not
        // animated.
        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE && itemPosition >= firstVisibleItem) {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), index));
        }
    }

    /**
     * The drawable is swapped only when the fade-out ends, so the change is never seen at full
     * opacity. The fade-in then starts from the new image.
     */
    public static void crossfadeImage(Context context, final ImageView imageView, final Drawable drawable) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        final Animation animation2 = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                imageView.setImageDrawable(drawable);
                animation2.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                    }
                });
                imageView.startAnimation(animation2);
            }
        });
        imageView.startAnimation(animation);
    }
}

package utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Circular reveal (or hide) of a view around a centre point.
 */
public class RevealAnimationHelper {

    public interface AnimationListener {
        void onAnimationEnd();
    }

    /**
     * Grows the circle from nothing to the view's diagonal when reveal is true, and shrinks it
     * back otherwise; the listener runs when the animation ends.
     */
    public static void start(View view, int cx, int cy, AnimationListener listener, boolean reveal) {
        float radius = (float) Math.hypot(view.getWidth(), view.getHeight());
        Animator animator = ViewAnimationUtils.createCircularReveal(view, cx, cy, reveal ? 0 : radius, reveal ? radius : 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) listener.onAnimationEnd();
            }
        });
        animator.start();
    }
}

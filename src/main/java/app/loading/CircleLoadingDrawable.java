/*
 * Draws eight dots around a ring that pulse in turn. createAnimators builds a scale animator and a
 * fade animator for each dot. Their update listeners write into scales and alphas and request a
 * redraw, and drawContent reads those arrays on each frame. Staggered start delays make the pulse
 * travel around the ring.
 */
package app.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class CircleLoadingDrawable extends BaseSpinnerDrawable {

    public static final float DEFAULT_SCALE = 1f;
    public static final int MAX_ALPHA = 255;

    /**
     * One entry per dot, indexed by the dot's position on the ring and written by that dot's
     * animators.
     */
    public float[] scales = {
            DEFAULT_SCALE, DEFAULT_SCALE, DEFAULT_SCALE, DEFAULT_SCALE,
            DEFAULT_SCALE, DEFAULT_SCALE, DEFAULT_SCALE, DEFAULT_SCALE
    };

    public int[] alphas = {
            MAX_ALPHA, MAX_ALPHA, MAX_ALPHA, MAX_ALPHA,
            MAX_ALPHA, MAX_ALPHA, MAX_ALPHA, MAX_ALPHA
    };

    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        // Used as the dot count.
        int spacing = 8;
        // Integer division: a width of 105 gives a radius of 10, not 10.5.
        float circleRadius = getWidth() / 10;
        for (int i = 0; i < spacing; i++) {
            canvas.save();
            // Dot i sits at angle i·π/4. For width and height 100, the dot radius is 10 and the
            // orbit radius is 40, so dot 2 at π/2 lands at (50, 90) and just touches the bottom
            // edge.
            Point point = getPointOnCircle(getWidth(), getHeight(), getWidth() / 2 - circleRadius, i * Math.PI / (spacing / 2.0));
            canvas.translate(point.x, point.y);
            // Scaling after the translate shrinks the dot about its own center.
            canvas.scale(scales[i], scales[i]);
            paint.setAlpha(alphas[i]);
            canvas.drawCircle(0, 0, circleRadius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // Dot i waits delays[i] ms before its first cycle; for example, dot 3 starts 360 ms after
        // dot 0.
        int[] delays = {
                0, 120, 240, 360,
                480, 600, 720, 780,
                840
        };

        for (int i = 0; i < 8; i++) {
            // Scale goes 1 → 0.4 → 1 over 1000 ms.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(DEFAULT_SCALE, 0.4f, DEFAULT_SCALE);
            scaleAnim.setDuration(1000);
            // The pulse repeats until the
            // animators are stopped.
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            // A per-iteration copy of i for the listeners to capture.
            int index = i;
            putUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (float) animation.getAnimatedValue();
                    invalidateContent();
                }
            });

            // Alpha goes 255 → 77 → 255 in step with the scale, because both share the same
            // duration and delay.
            ValueAnimator fadeAnim = ValueAnimator.ofInt(255, 77, 255);
            fadeAnim.setDuration(1000);
            fadeAnim.setRepeatCount(ValueAnimator.INFINITE);
            fadeAnim.setStartDelay(delays[i]);
            putUpdateListener(fadeAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    alphas[index] = (Integer) animation.getAnimatedValue();
                    invalidateContent();
                }
            });

            // Each dot adds its scale animator and then its fade animator, 16 animators in all.
            animators.add(scaleAnim);
            animators.add(fadeAnim);
        }

        return animators;
    }

    /**
     * width/2 and height/2 are integer halves, so a width of 101 gives a center x of 50.
     */
    public Point getPointOnCircle(int width, int height, float radius, double angleInRadians) {
        return new Point(
                (float) (width / 2 + radius * Math.cos(angleInRadians)),
                (float) (height / 2 + radius * Math.sin(angleInRadians))
        );
    }

    public final class Point {
        public float x;
        public float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}

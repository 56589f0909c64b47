/*
 * Ring spinner that draws eight rounded bars instead of dots. It reuses the parent's animators,
 * scales and alphas, and turns each bar by its angle so it points outward.
 */
package app.loading;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RoundRectLoadingDrawable extends CircleLoadingDrawable{

    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        float circleRadius = getWidth() / 10;
        for (int i = 0; i < 8; i++) {
            canvas.save();
            // The orbit radius is width/2.5 minus the bar size; a width of 100 gives a bar size of
            // 10 and an orbit of 30.
            Point point = getPointOnCircle(getWidth(), getHeight(), getWidth() / 2.5f - circleRadius, i * Math.PI / 4.0);
            canvas.translate(point.x, point.y);
            canvas.scale(scales[i], scales[i]);
            // 45° per step matches the angle i·π/4, so the long side of each bar lies along its
            // radius.
            canvas.rotate(45 * i);
            paint.setAlpha(alphas[i]);
            // Spans -r to 1.5r along the bar and ±r/1.5 across it; with r = 10 that is 25 by about
            // 13.3 px, with 5 px corners.
            RectF rect = new RectF(-circleRadius, -circleRadius / 1.5f, circleRadius * 1.5f, circleRadius / 1.5f);
            canvas.drawRoundRect(rect, 5, 5, paint);
            canvas.restore();
        }
    }

}

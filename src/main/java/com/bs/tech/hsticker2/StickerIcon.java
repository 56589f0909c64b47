package com.bs.tech.hsticker2;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.graphics.drawable.Drawable;

/**
 * A control drawn at one corner of the handling sticker; a touch on it runs its event.
 */
public class StickerIcon extends DrawableSticker implements StickerIconEvent {
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int LEFT_BOTTOM = 2;
    public static final int RIGHT_BOTTOM = 3;
    public static final float DEFAULT_RADIUS_DP = 12f;

    public int position;
    public float radius;
    public float x;
    public float y;
    public StickerIconEvent iconEvent;

    public StickerIcon(Context context, Drawable drawable, int position) {
        super(drawable, context);
        this.position = position;
        this.radius = DEFAULT_RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Draws the icon as a square of twice the radius centred on (x, y).
     */
    public void drawAt(Canvas canvas, float x, float y) {
        this.x = x;
        this.y = y;
        drawable.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
        drawable.draw(canvas);
    }

    public boolean isHit(float touchX, float touchY) {
        float dx = touchX - x;
        float dy = touchY - y;
        return dx * dx + dy * dy <= radius * radius * 1.5f * 1.5f;
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) iconEvent.onActionDown(stickerView, event);
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) iconEvent.onActionMove(stickerView, event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) iconEvent.onActionUp(stickerView, event);
    }
}

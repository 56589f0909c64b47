package com.bs.tech.hsticker2;

import android.view.MotionEvent;

/**
 * What a sticker's corner icon does while the finger is down on it.
 */
public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}

package dw.nativemedia.util;

import android.graphics.Canvas;

import com.bs.tech.hsticker2.BaseSticker;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the stickers of an export: the editor fills it with clones before the export starts,
 * and the export service draws them on each frame.
 */
public class StickerSingleton {
    private static final StickerSingleton instance = new StickerSingleton();

    private final List<BaseSticker> stickers = new ArrayList<>();
    private float saveScale = 1f;

    public static StickerSingleton getInstance() {
        return instance;
    }

    public synchronized void add(BaseSticker sticker) {
        stickers.add(sticker);
    }

    public synchronized void clear() {
        stickers.clear();
    }

    /**
     * The ratio of the export width to the preview's sticker view width.
     */
    public void setSaveScale(float saveScale) {
        this.saveScale = saveScale;
    }

    /**
     * Draws every sticker whose time range holds the given time (microseconds).
     */
    public synchronized void draw(Canvas canvas, long time, int fps) {
        for (BaseSticker sticker : stickers) {
            sticker.drawFrame(canvas, time, fps, saveScale);
        }
    }
}

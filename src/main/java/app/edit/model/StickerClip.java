/*
 * Places a sticker on a timeline with a start and an end time, each held two ways: as a fraction
 * of the total length and as milliseconds. setTimes takes milliseconds and derives the fractions,
 * and setFractions takes fractions and derives the milliseconds, so each pair of setters keeps
 * both forms in step. The constructor sets only the fractions, so the millisecond fields stay 0
 * until a setter runs.
 */
package app.edit.model;

import androidx.annotation.FloatRange;
import com.bs.tech.hsticker2.BaseSticker;

/**
 * Đại diện cho một sticker trên trên timeline
 */

@SuppressWarnings("unused")
public class StickerClip {
    /**
     * Values intended for type; the ClipType annotation declares no constraint, so type accepts
     * any int.
     */
    public static final int TYPE_STATIC = 0;
    public static final int TYPE_DYNAMIC = 1;

    public @interface ClipType {

    }

    public String name;
    public BaseSticker sticker;
    @FloatRange(from = 0D, to = 1D)
    public float startTime;
    @FloatRange(from = 0D, to = 1D)
    public float endTime;
    public long startTimeMs;
    public long endTimeMs;

    @ClipType
    public int type;

    public StickerClip(String name,
                       BaseSticker sticker,
                       @FloatRange(from = 0D, to = 1D) float startTime,
                       @FloatRange(from = 0D, to = 1D) float endTime,
                       @ClipType int type) {
        this.name = name;
        this.sticker = sticker;
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
    }

    /**
     * Sets start, then end, both against the same total.
     */
    public void setTimes(long startTime, long endTime, long totalTime) {
        setStartTime(startTime, totalTime);
        setEndTime(endTime, totalTime);
    }

    public void setStartTime(long startTime, long totalTime) {
        this.startTimeMs = startTime;
        // The float cast makes this floating-point division: 2500 ms of 10000 gives 0.25. A
        // totalTime of 0 yields Infinity, or NaN for a start of 0, instead of throwing.
        this.startTime = startTime / (float) totalTime;
    }

    public void setEndTime(long endTime, long totalTime) {
        this.endTimeMs = endTime;
        this.endTime = endTime / (float) totalTime;
    }

    public void setFractions(float start, float end, long totalTime) {
        setStartFraction(start, totalTime);
        setEndFraction(end, totalTime);
    }

    public void setStartFraction(float start, long totalTime) {
        this.startTime = start;
        // The long cast drops any fractional millisecond: 0.25 of 10000 gives 2500.
        this.startTimeMs = (long) (start * totalTime);
    }

    public void setEndFraction(float end, long totalTime) {
        this.endTime = end;
        this.endTimeMs = (long) (end * totalTime);
    }
}

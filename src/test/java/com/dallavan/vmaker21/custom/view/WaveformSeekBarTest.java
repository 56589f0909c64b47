/*
 * Drives a waveform range seek bar through synthetic touch sequences and checks the listener calls
 * it records and the resulting handle positions. The bar is laid out 1000 px wide with a 100 s
 * duration. setUp builds a fresh bar and listener before each test. The calls list stores drag and
 * range callbacks as text, so one assertEquals checks both their order and their values; progress
 * updates are not recorded.
 */
package com.dallavan.vmaker21.custom.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.dallavan.vmaker21.custom.view.waveformrangeseekbar.DwWaveformSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import listener.WaveformProgressListener;

@RunWith(RobolectricTestRunner.class)
public class WaveformSeekBarTest {
    private DwWaveformSeekBar bar;
    /**
     * JUnit creates a new instance for each test, so this list starts empty every time; the second
     * test also clears it part way through.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        bar = new DwWaveformSeekBar(RuntimeEnvironment.getApplication());
        // A width of 1000 makes x map directly to a fraction of the range in the expectations,
        // e.g. x 750 gives 0.75.
        bar.layout(0, 0, 1000, 100);
        bar.setSample(new int[]{1, 5, 3, 8, 2, 7});
        bar.setDurationInMilis(100_000);
        bar.setOnProgressChanged(new WaveformProgressListener() {
            public void onProgressUpdated(DwWaveformSeekBar b, float p, boolean user) { }
            public void onDragStart(DwWaveformSeekBar b, float p, boolean user) { calls.add("dragStart " + p); }
            public void onDragEnd(DwWaveformSeekBar b, float p, boolean user) { calls.add("dragEnd " + p); }
            public void onRangeChanged(float s, float e) { calls.add("changed " + s + " " + e); }
            public void onRangeFinished(float s, float e) { calls.add("finished " + s + " " + e); }
        });
    }

    /**
     * Each event uses y 50, the middle of the 100 px layout, and is recycled once the synchronous
     * onTouchEvent call returns.
     */
    private void touch(int action, float x) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 50, 0);
        bar.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void draggingTheEndHandleGivesTheNewRange() {
        // A down at the right edge grabs the end handle. Each move is expected to report "changed"
        // with the new end, and the up reports "finished" with the last value.
        touch(MotionEvent.ACTION_DOWN, 1000);
        touch(MotionEvent.ACTION_MOVE, 750);
        touch(MotionEvent.ACTION_MOVE, 500);
        touch(MotionEvent.ACTION_UP, 500);
        assertEquals(List.of("changed 0.0 0.75", "changed 0.0 0.5", "finished 0.0 0.5"), calls);
        assertEquals(0.5f, bar.getMEnd(), 1e-6);
    }

    @Test
    public void aDragInsideSeeksAndHandlesKeepTheMinimumGap() {
        // A tap at 500, inside the range rather than on a handle, is expected to report drag start
        // and drag end at 0.5 and no range calls.
        touch(MotionEvent.ACTION_DOWN, 500);
        touch(MotionEvent.ACTION_UP, 500);
        assertEquals(List.of("dragStart 0.5", "dragEnd 0.5"), calls);

        // 1100 ms of 100 s is 0.011 of the width: the start handle stops there before the end.
        calls.clear();
        // With the end at 0.5, dragging the start from 0 to 600 passes the end, so the start is
        // expected to stop at 0.5 − 0.011 = 0.489.
        bar.setMEnd(0.5f);
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_MOVE, 600);
        touch(MotionEvent.ACTION_UP, 600);
        assertEquals(0.489f, bar.getMStart(), 1e-4);
        // Only the prefix is compared, because the float's text form may carry more digits than
        // 0.48.
        assertTrue(calls.get(calls.size() - 1).startsWith("finished 0.48"));
    }
}

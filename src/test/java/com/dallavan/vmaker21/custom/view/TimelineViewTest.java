/*
 * Checks VideoShowView's mapping between microsecond times and pixels. Two effects on separate
 * layers are given a 10 s full time and laid out at screen width by 400 px. Each row's position
 * and width are compared with timeToPixel, and seeking is checked for scroll position and for
 * clamping at the end.
 */
package com.dallavan.vmaker21.custom.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.dallavan.vmaker21.custom.view.timelineview.BaseInfo;
import com.dallavan.vmaker21.custom.view.timelineview.EffectInfo;
import com.dallavan.vmaker21.custom.view.timelineview.TimelineItemView;
import com.dallavan.vmaker21.custom.view.timelineview.VideoShowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import app.ui.helper.UiHelper;

@RunWith(RobolectricTestRunner.class)
public class TimelineViewTest {
    /**
     * In point and duration are in microseconds; the layer picks the row.
     */
    private static EffectInfo effect(long inPoint, long duration, long layer) {
        EffectInfo info = new EffectInfo();
        info.setInPoint(inPoint);
        info.setDuration(duration);
        info.layerId = layer;
        return info;
    }

    @Test
    public void mapsTimeToScrollAndBackAndPlacesItemsByStartAndLength() {
        Application app = RuntimeEnvironment.getApplication();
        VideoShowView timeline = new VideoShowView(app);
        // The full time is given in seconds; the clamp below shows it as 10,000,000 µs.
        timeline.setFullTime(10f);
        List<BaseInfo> items = new ArrayList<>();
        // The first item (2–5 s) is listed before the second (0–1 s), so rows follow list order,
        // not start time.
        items.add(effect(2_000_000, 3_000_000, 0));
        items.add(effect(0, 1_000_000, 1));
        timeline.setDataAndTime(items, new AtomicLong());
        timeline.rebuildLayout();
        int width = UiHelper.getScreenWidth();
        timeline.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        timeline.layout(0, 0, width, 400);

        int spacing = UiHelper.getSpacing12();
        for (int i = 0; i < items.size(); i++) {
            TimelineItemView row = timeline.mediaShowView.getItemView(i);
            assertEquals(timeline.timeToPixel(items.get(i).getInPoint()), row.getLeft());
            // Each row is padded by one spacing on each side. For example, the 3 s item is
            // timeToPixel(3,000,000) + 2 × spacing wide.
            assertEquals(timeline.timeToPixel(items.get(i).getDuration()) + 2 * spacing, row.getWidth());
        }

        // One pixel's worth of microseconds, used as the tolerance because scroll positions are
        // whole pixels.
        double microsPerPixel = 1 / timeline.getPixelPerMicroSecs();
        timeline.seekTo(5_000_000);
        // The scroll lands one pixel before the time's pixel, within a pixel either way.
        assertEquals(timeline.timeToPixel(5_000_000) - 1, timeline.mediaShowView.getScrollX(), 1);
        assertEquals(5_000_000, timeline.getCurrentTime(), 2 * microsPerPixel);
        // Seeking past the end clamps to the full time exactly.
        timeline.seekTo(20_000_000);
        assertEquals(10_000_000, timeline.getCurrentTime());
    }
}

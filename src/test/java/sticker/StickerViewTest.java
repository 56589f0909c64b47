/*
 * Exercises StickerView with 100 px bitmap stickers on a 720 × 720 view with delete, flip and zoom
 * icons on three corners. A listener logs each operation as text, and the view's time is set to
 * 1,000,000. Touch sequences are dispatched as a down, then moves, then an up. Corner points are
 * read from the sticker's mapped bounds, so icon taps follow the sticker after it moves, flips or
 * scales. The last two tests skip the view: they draw a sticker into export frames with drawFrame
 * and read pixel alpha.
 */
package sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bs.tech.hsticker2.BaseSticker;
import com.bs.tech.hsticker2.DeleteIconEvent;
import com.bs.tech.hsticker2.DrawableSticker;
import com.bs.tech.hsticker2.FlipIconEvent;
import com.bs.tech.hsticker2.StickerIcon;
import com.bs.tech.hsticker2.StickerView;
import com.bs.tech.hsticker2.ZoomIconEvent;
import com.bstech.slideshow.videomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new test instance gets a new list, so each test's expected sequence starts from empty.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * The 100 × 100 sticker is moved to (x, y), so it covers x..x+100. Its range of 0..3,000,000
     * includes the view time of 1,000,000 set in stickerView.
     */
    private DrawableSticker sticker(float x, float y) {
        DrawableSticker sticker = new DrawableSticker(new BitmapDrawable(context.getResources(),
                Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)), context);
        sticker.matrix.postTranslate(x, y);
        sticker.startTime = 0;
        sticker.endTime = 3_000_000L;
        return sticker;
    }

    private StickerView stickerView() {
        StickerView view = new StickerView(context);
        // Measuring and laying out at exactly 720 gives the view its full size before any touch
        // arrives.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 720);
        StickerIcon delete = new StickerIcon(context, ContextCompat.getDrawable(context, R.drawable.icon_delete2), StickerIcon.LEFT_TOP);
        delete.setIconEvent(new DeleteIconEvent());
        StickerIcon flip = new StickerIcon(context, ContextCompat.getDrawable(context, R.drawable.icon_flip2), StickerIcon.RIGHT_TOP);
        flip.setIconEvent(new FlipIconEvent());
        StickerIcon zoom = new StickerIcon(context, ContextCompat.getDrawable(context, R.drawable.icon_resize2), StickerIcon.RIGHT_BOTTOM);
        zoom.setIconEvent(new ZoomIconEvent());
        view.setIcons(Arrays.asList(delete, flip, zoom));
        view.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override public void onStickerAdded(BaseSticker s) { events.add("added"); }
            @Override public void onStickerSelected(BaseSticker s, boolean byTouch) { events.add("selected " + byTouch); }
            @Override public void onStickerDeleted(BaseSticker s, int action) { events.add("deleted " + action); }
            @Override public void onStickerDragFinished(BaseSticker s) { events.add("dragged"); }
            @Override public void onStickerZoomFinished(BaseSticker s) { events.add("zoomed"); }
            @Override public void onStickerFlipped(BaseSticker s) { events.add("flipped"); }
            @Override public void onStickerDoubleTapped(BaseSticker s) { events.add("double"); }
            @Override public void onStickerAction(BaseSticker s, int handlingAction) { }
            @Override public void onTouchFinished() { }
        });
        // The view's time is what the second test compares against each sticker's startTime and
        // endTime.
        view.updateTime(1_000_000L);
        return view;
    }

    /**
     * The first point is a down and the last an up, so two equal points make a tap. With a single
     * point the i == 0 branch wins, so only a down is sent.
     */
    private static void touch(View view, float[]... points) {
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : (i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE);
            MotionEvent event = MotionEvent.obtain(0, 0, action, points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The screen point of the sticker's own corner (0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom). */
    private static float[] corner(BaseSticker sticker, int i) {
        // The bound points come in x, y pairs, so corner i sits at indices 2i and 2i + 1; for
        // example corner 3 is p[6], p[7].
        float[] p = sticker.getMappedBoundPoints();
        return new float[]{p[i * 2], p[i * 2 + 1]};
    }

    @Test
    public void addsSelectsMovesFlipsZoomsAndDeletesThroughItsIcons() {
        StickerView view = stickerView();
        DrawableSticker a = sticker(200, 200);
        DrawableSticker b = sticker(500, 500);
        view.addSticker(a);
        view.addSticker(b);
        // The sticker added last becomes the current one.
        assertSame(b, view.getCurrentSticker());

        // A tap at 250, 250 falls inside a's 200..300 box, which moves the selection from b to a.
        touch(view, new float[]{250, 250}, new float[]{250, 250});
        assertSame(a, view.getCurrentSticker());

        // The drag moves by (100, 30). a's centre starts at 250, 250 (200 + 50), so it should end
        // at 350, 280.
        touch(view, new float[]{250, 250}, new float[]{300, 270}, new float[]{350, 280});
        PointF center = a.getCenterPoint();
        assertEquals(350, center.x, 0.01);
        assertEquals(280, center.y, 0.01);

        // The right-top corner holds the flip icon: tapping it should flip a without moving its
        // centre.
        touch(view, corner(a, 1), corner(a, 1));
        assertTrue(a.flippedHorizontally);
        assertEquals(350, a.getCenterPoint().x, 0.01);

        // zoomTo doubles the corner's offset from the centre (350, 280). A corner at (dx, dy) from
        // the centre becomes a target at (2dx, 2dy), which should give a scale of 2.
        float[] zoomFrom = corner(a, 3);
        float[] zoomTo = {350 + (zoomFrom[0] - 350) * 2, 280 + (zoomFrom[1] - 280) * 2};
        touch(view, zoomFrom, zoomTo, zoomTo);
        assertEquals(2f, a.getCurrentScale(), 0.01);

        // The left-top corner holds the delete icon. Afterwards only b remains, nothing is
        // current, and the deletion is reported with action 0.
        touch(view, corner(a, 0), corner(a, 0));
        assertEquals(1, view.getStickerCount());
        assertNull(view.getCurrentSticker());
        assertEquals(Arrays.asList("added", "added", "selected true", "dragged", "flipped", "zoomed", "deleted 0"), events);
    }

    @Test
    public void stickersOutsideTheTimeOrLockedViewTakeNoTouch() {
        StickerView view = stickerView();
        DrawableSticker a = sticker(200, 200);
        DrawableSticker b = sticker(500, 500);
        // b now starts at 2,000,000, after the view time of 1,000,000, so it is outside the time.
        b.startTime = 2_000_000L;
        view.addSticker(a);
        view.addSticker(b);
        view.setHandlingSticker(a);
        // A drag that starts on b leaves a selected and b's left edge unmoved at 500.
        touch(view, new float[]{550, 550}, new float[]{600, 600});
        assertSame(a, view.getCurrentSticker());
        assertEquals(500, b.getMappedBound().left, 0.01);

        // While the view is locked, a tap on a's delete icon removes nothing.
        view.setLocked(true);
        touch(view, corner(a, 0), corner(a, 0));
        assertEquals(2, view.getStickerCount());

        view.setLocked(false);
        view.setCanMultiSelect(false);
        // Time 2,500,000 lies inside b's range (2,000,000..3,000,000). Even so, with multi-select
        // off, a tap on b is expected to keep a current and log no touch selection.
        view.updateTime(2_500_000L);
        touch(view, new float[]{550, 550}, new float[]{550, 550});
        assertSame(a, view.getCurrentSticker());
        assertFalse(events.contains("selected true"));
    }

    /**
     * An opaque red square with an identity matrix; each test sets its own position, times and
     * animation.
     */
    private DrawableSticker redSquare() {
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        return new DrawableSticker(new BitmapDrawable(context.getResources(), red), context);
    }

    /**
     * Draws into a fresh 720 × 720 frame with a last argument of 2, then reads the alpha at 500,
     * 500. With the square moved to 200..300, that point is covered only when the factor doubles
     * it to 400..600.
     */
    private static int alphaAt(DrawableSticker sticker, long time) {
        Bitmap frame = Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888);
        sticker.drawFrame(new Canvas(frame), time, 30, 2f);
        return Color.alpha(frame.getPixel(500, 500));
    }

    @Test
    public void imageStickerExportFramesFadeInAndShowOnlyInItsRange() {
        DrawableSticker sticker = redSquare();
        sticker.matrix.postTranslate(200, 200);
        sticker.startTime = 1_000_000L;
        sticker.endTime = 4_000_000L;
        // With animation 1, the expectations trace a fade-in: 0 before startTime, about half of
        // 255 at 500,000 past it, 255 at 1,500,000 past it, and 0 after endTime.
        sticker.setAnimationCode(1);
        assertEquals(0, alphaAt(sticker, 500_000L));
        int half = alphaAt(sticker, 1_500_000L);
        assertTrue(half > 100 && half < 160);
        assertEquals(255, alphaAt(sticker, 2_500_000L));
        assertEquals(0, alphaAt(sticker, 4_500_000L));
    }

    @Test
    public void aScaledImageStickerSlidesUpInScreenPixels() {
        DrawableSticker sticker = redSquare();
        // Scaling before translating keeps the translation unscaled: the box becomes 0..200, then
        // 200..400, with its centre at 300.
        sticker.matrix.postScale(2f, 2f);
        sticker.matrix.postTranslate(200, 200);
        sticker.startTime = 0;
        sticker.endTime = 4_000_000L;
        sticker.setAnimationCode(5);
        // Half way up, the sticker (200..400, centre 300) is half way from below the frame's
        // bottom edge (720 + 50 for the centre) to its place: 235 px lower, at 435..635.
        Bitmap frame = Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888);
        sticker.drawFrame(new Canvas(frame), 500_000L, 30, 1f);
        // The rows checked sit 5 px inside the expected 435..635 span, and row 430 lies just above
        // it.
        assertTrue(Color.alpha(frame.getPixel(300, 440)) > 0);
        assertTrue(Color.alpha(frame.getPixel(300, 630)) > 0);
        assertEquals(0, Color.alpha(frame.getPixel(300, 430)));
    }
}

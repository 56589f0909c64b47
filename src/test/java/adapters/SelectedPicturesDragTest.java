/*
 * Puts four selected pictures in a SelectedPictureAdapter whose removal listener collects into
 * removed. The pictures show in a horizontal list with an ItemTouchHelper over
 * DragCallback(gridMode false), so drags run LEFT and RIGHT. The test presses the first picture,
 * holds past the long-press timeout and moves 2.2 picture widths right in twenty events. It then
 * releases and checks the new order and that nothing was removed. touch() sends each event with
 * the gesture's shared downTime and then drains the main looper.
 */
package adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.vmaker21.model.GalleryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import touch.DragCallback;

/**
 * The gallery's strip of selected pictures, wired as GalleryFragment wires it: a long press picks
 * a picture up, dragging it over the others reorders the list the gallery keeps, and letting go
 * ends the drag.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectedPicturesDragTest {

    private RecyclerView list;
    /**
     * Set once at ACTION_DOWN; every event of the gesture carries it as its down time.
     */
    private long downTime;

    private void touch(int action, float x, float y) {
        MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(ev);
        ev.recycle();
        // Draining the main looper after each event lets the helper's posted work run before the
        // next event arrives.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressAndDragMovesThePictureAndKeepsTheNewOrder() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<GalleryModel> selected = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            selected.add(new GalleryModel(activity, "/sdcard/p" + i + ".jpg", "f", true, "0", false, i, 0, i));
        }
        List<GalleryModel> removed = new ArrayList<>();
        SelectedPictureAdapter adapter = new SelectedPictureAdapter(activity, selected, (model, position) -> removed.add(model));
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        new ItemTouchHelper(new DragCallback(adapter, false)).attachToRecyclerView(list);
        // A fixed size of 1000 by 300 gives the list room to lay out its children; the idle that
        // follows lets that layout happen.
        activity.setContentView(list, new ViewGroup.LayoutParams(1000, 300));
        shadowOf(Looper.getMainLooper()).idle();

        View first = list.getChildAt(0);
        float y = first.getTop() + first.getHeight() / 2f;
        float x = first.getLeft() + first.getWidth() / 2f;
        // One row's width, used as the distance from one picture to the next.
        float step = first.getWidth();
        List<GalleryModel> before = new ArrayList<>(selected);

        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Waits 50 ms past the long-press timeout, so the long press fires and the helper starts
        // the drag before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        // Two pictures to the right, in small steps as a finger moves.
        for (int i = 1; i <= 20; i++) {
            // At i = 10 the finger is 1.1 widths right of where it started, at i = 20 it is 2.2
            // widths right.
            touch(MotionEvent.ACTION_MOVE, x + step * 2.2f * i / 20, y);
        }
        touch(MotionEvent.ACTION_UP, x + step * 2.2f, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The first picture lands at index 2 and the two it passed shift left, giving [p1, p2, p0,
        // p3] with p3 untouched.
        assertEquals(before.get(1), selected.get(0));
        assertEquals(before.get(2), selected.get(1));
        assertEquals(before.get(0), selected.get(2));
        assertEquals(before.get(3), selected.get(3));
        // A drag never goes through the removal listener.
        assertEquals(0, removed.size());
    }
}

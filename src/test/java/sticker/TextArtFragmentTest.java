/*
 * Hosts TextArtFragment for a text sticker and waits for its categories to load. The category
 * list's position 0 is a null "none" entry, and the art list shows the arts of the chosen
 * category. The listener applies a clicked art to the sticker, or resets the sticker when none is
 * chosen. Each call is logged so the order can be checked.
 */
package sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bs.tech.hsticker2.text.ListTextArt;
import com.dallavan.vmaker21.fragment.text.TextArtFragment;

import app.ui.helper.UiHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sticker.text.TextSticker;
import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class TextArtFragmentTest {

    /**
     * Lays the list out large enough to bind the rows, then lets 1 s of looper time pass so
     * pending posts run before the holder is looked up and clicked.
     */
    private static void click(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 2000, 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void aCategoryShowsItsArtsAndAPickedArtStylesTheSticker() throws Exception {
        AppCompatActivity activity = AppDriver.fragmentHost();
        // The sticker tab's timeline view (VideoShowView) sets this up before the text tools open.
        UiHelper.init(activity);
        TextSticker sticker = new TextSticker(activity, 720, "Hi");
        List<String> calls = new ArrayList<>();
        TextArtFragment fragment = TextArtFragment.newInstance(sticker).setListener(new TextArtFragment.OnTextArtListener() {
            @Override public void onNoneSelected(TextSticker textSticker) { textSticker.reset(); calls.add("none"); }
            @Override public void onArtClicked(ListTextArt art, int position) { sticker.applyArt(art); calls.add("art " + position); }
            @Override public void onArtChosen(ListTextArt listTextArt) { }
        });
        activity.getSupportFragmentManager().beginTransaction().add(AppDriver.HOST, fragment).commitNow();
        // Categories load asynchronously. This uses the same bounded poll as the font test: up to
        // 100 real sleeps, each followed by idling the main looper.
        for (int i = 0; i < 100 && fragment.categories.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Index 0 is the null "none" entry, so the arts shown first belong to category 1.
        assertNull(fragment.categories.get(0));
        assertTrue(fragment.categories.size() > 2);
        assertEquals(fragment.categories.get(1).list_text_art, fragment.arts);

        click(fragment.categoryRecycler, 2);
        assertEquals(fragment.categories.get(2).list_text_art, fragment.arts);
        click(fragment.artRecycler, 0);
        assertEquals(fragment.arts.get(0), sticker.getArt());
        // Passing the sticker again, now carrying art 0, is expected to make the adapter mark
        // position 0 as selected.
        fragment.setTextSticker(sticker);
        assertEquals(0, fragment.artAdapter.selectedPosition);

        // Category 0 is the "none" entry: the listener resets the sticker, which clears its art,
        // and logs "none" after "art 0".
        click(fragment.categoryRecycler, 0);
        assertNull(sticker.getArt());
        assertEquals(List.of("art 0", "none"), calls);
    }
}

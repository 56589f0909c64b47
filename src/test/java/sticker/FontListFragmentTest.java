/*
 * Hosts FontListFragment for a text sticker whose font is set to a bundled asset font, then waits
 * for the font list to fill. It checks that the sticker's font is the selected row in both the
 * fragment and its adapter. It then clicks row 1 and expects that font to be reported once through
 * the listener and to become the adapter's selection.
 */
package sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bs.tech.hsticker2.text.ListTextFont;
import com.dallavan.vmaker21.fragment.text.FontListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import sticker.text.TextSticker;

import static org.robolectric.Shadows.shadowOf;
import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class FontListFragmentTest {

    @Test
    public void listsTheCatalogueFontsMarksTheStickersFontAndReportsAPick() throws Exception {
        AppCompatActivity activity = AppDriver.fragmentHost();
        TextSticker sticker = new TextSticker(activity, 720, "Hi");
        sticker.setFont("text/font/DejaVuSansMono.ttf", true);
        List<ListTextFont> picked = new ArrayList<>();
        // setListener returns the fragment, so it can be chained; picked::add collects every font
        // the fragment reports.
        FontListFragment fragment = FontListFragment.newInstance(sticker).setListener(picked::add);
        activity.getSupportFragmentManager().beginTransaction().add(AppDriver.HOST, fragment).commitNow();

        // The fonts load asynchronously. The loop sleeps for real time and idles the main looper
        // so posted results run, for at most 100 × 20 ms, and stops as soon as the list is
        // non-empty.
        for (int i = 0; i < 100 && fragment.fonts.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(fragment.fonts.size() > 1);
        assertEquals("text/font/DejaVuSansMono.ttf", fragment.fonts.get(fragment.selectedFont).font_path);
        assertEquals(fragment.selectedFont, fragment.fontAdapter.selectedPosition);

        RecyclerView list = fragment.recyclerView;
        // The list has to be measured and laid out so its rows are bound; otherwise
        // findViewHolderForAdapterPosition has no holder for row 1 to click.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, picked.size());
        assertEquals(fragment.fonts.get(1), picked.get(0));
        assertEquals(1, fragment.fontAdapter.selectedPosition);
    }
}

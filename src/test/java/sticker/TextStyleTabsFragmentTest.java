/*
 * Robolectric test of the tabbed text-style fragment. A dynamic proxy stands in for StyleListener:
 * it logs each callback's name with its second argument and applies any ColorItem first argument
 * as the sticker's text gradient. The test waits for the text-colour tab's swatches to load, taps
 * swatch 3 and checks that the sticker took catalogue colour 3. It then switches to tab 1, waits
 * for the background swatches and taps swatch 2. Finally the log must hold onColorPicked with 3
 * and onBackgroundColorSelected with 2.
 */
package sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bs.tech.hsticker2.text.ColorItem;
import com.dallavan.vmaker21.fragment.text.ColorBackgroundFragment;
import com.dallavan.vmaker21.fragment.text.TextColorFragment;
import com.dallavan.vmaker21.fragment.text.TextStyleTabsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import data.ColorCatalog;
import sticker.text.TextSticker;
import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class TextStyleTabsFragmentTest {

    /**
     * Polls up to 100 times, sleeping 20 ms and draining the main looper each round, so that
     * results posted by background loaders get delivered. The whole wait lasts about 2 s at most,
     * and it returns without failing even if done never holds.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static RecyclerView swatches(Fragment page) {
        RecyclerView list = page.getView().findViewById(com.bstech.slideshow.videomaker.R.id.recycler_view);
        // Measuring and laying out by hand in a 2000 by 100 box makes the RecyclerView bind its
        // first holders, so findViewHolderForAdapterPosition can find them.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 100);
        return list;
    }

    @Test
    public void theTabsPickTextAndBackgroundColoursForTheListener() throws Exception {
        AppDriver.prepare();
        AppCompatActivity activity = AppDriver.fragmentHost();
        TextSticker sticker = new TextSticker(activity, 720, "Hi");
        List<String> calls = new ArrayList<>();
        TextStyleTabsFragment.StyleListener listener = (TextStyleTabsFragment.StyleListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{TextStyleTabsFragment.StyleListener.class},
                (proxy, method, args) -> {
                    // A call with exactly two arguments logs its name plus args[1], for example
                    // "onColorPicked 3"; any other call logs its name with a trailing space.
                    calls.add(method.getName() + " " + (args != null && args.length == 2 ? args[1] : ""));
                    if (args != null && args[0] instanceof ColorItem) sticker.setTextGradient((ColorItem) args[0], -1);
                    return null;
                });
        TextStyleTabsFragment tabs = TextStyleTabsFragment.newInstance(sticker).setListener(listener);
        activity.getSupportFragmentManager().beginTransaction().add(AppDriver.HOST, tabs).commitNow();
        idleUntil(() -> tabs.findTabFragment(0) instanceof TextColorFragment
                && ((TextColorFragment) tabs.findTabFragment(0)).colorItems.size() > 3);

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        swatches(tabs.findTabFragment(0)).findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(ColorCatalog.getColors().get(3).getColors()[0], sticker.getTextGradient().getColors()[0]);

        tabs.onFunctionSelected(1);
        idleUntil(() -> tabs.findTabFragment(1) instanceof ColorBackgroundFragment
                && ((ColorBackgroundFragment) tabs.findTabFragment(1)).colors.size() > 3);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        swatches(tabs.findTabFragment(1)).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(calls.toString(), calls.contains("onColorPicked 3"));
        assertTrue(calls.toString(), calls.contains("onBackgroundColorSelected 2"));
    }
}

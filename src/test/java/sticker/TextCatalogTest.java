/*
 * Checks the catalogue loaders against the bundled assets. Every font loads as a typeface, and a
 * missing font file gives null. Text-art categories come back in non-increasing priority, with
 * every thumbnail loadable. The colour catalogue starts with white and rejects an unparseable
 * entry. The second test applies each shipped art to a fresh TextSticker, checks that the label,
 * border and shadow switches copy the art's flags, and draws the sticker to see that some pixel is
 * painted.
 */
package sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bs.tech.hsticker2.text.CategoriesTextArt;
import com.bs.tech.hsticker2.text.ListTextArt;
import com.bs.tech.hsticker2.text.ListTextFont;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import data.AssetLoader;
import data.ColorCatalog;
import sticker.text.TextSticker;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextCatalogTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void catalogsLoadFromTheShippedAssets() {
        List<ListTextFont> fonts = AssetLoader.getFonts(context);
        assertTrue(fonts.size() > 1);
        // The first entry has an empty path, yet the loop below still expects a typeface for it.
        assertEquals("", fonts.get(0).font_path);
        for (ListTextFont font : fonts) {
            assertNotNull(font.font_name, AssetLoader.loadTypeface(context, font.isAssets, font.font_path, 0));
        }
        // A missing asset is expected to return null rather than throw.
        assertNull(AssetLoader.loadTypeface(context, true, "text/font/missing.ttf", 0));

        List<CategoriesTextArt> categories = AssetLoader.loadCategories(context);
        assertTrue(categories.size() > 1);
        // Only adjacent pairs are compared, which is enough for a non-increasing order; equal
        // priorities pass.
        for (int i = 1; i < categories.size(); i++) {
            assertTrue(categories.get(i - 1).category_priority >= categories.get(i).category_priority);
        }
        for (CategoriesTextArt category : categories) {
            for (ListTextArt art : category.list_text_art) {
                assertNotNull(art.thumb_path, AssetLoader.loadBitmap(context, art.thumb_path));
            }
        }

        assertEquals(Color.WHITE, ColorCatalog.getColors().get(0).getColors()[0]);
        // A list holding one string that is not a colour is expected to yield null.
        assertNull(ColorCatalog.parseColorItem(Arrays.asList("not a colour"), 0));
    }

    @Test
    public void everyShippedArtStylesATextStickerThatDraws() {
        for (CategoriesTextArt category : AssetLoader.loadCategories(context)) {
            for (ListTextArt art : category.list_text_art) {
                // A new sticker for each art keeps one art's style from carrying over into the
                // next check.
                TextSticker sticker = new TextSticker(context, 720, "Art");
                sticker.endTime = 1_000_000L;
                sticker.applyArt(art);
                sticker.rebuildLayout();
                assertEquals(art.is_label, sticker.labelEnabled);
                assertEquals(art.is_border, sticker.borderEnabled);
                assertEquals(art.is_shadow, sticker.shadowEnabled);
                // The bitmap is sized from the sticker after rebuildLayout, so it matches the size
                // the applied art produces.
                Bitmap bitmap = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
                sticker.draw(new Canvas(bitmap));
                int opaque = 0;
                // Sampling every second pixel on both axes covers a quarter of the pixels, which
                // is enough to catch any drawing.
                for (int y = 0; y < bitmap.getHeight(); y += 2) {
                    for (int x = 0; x < bitmap.getWidth(); x += 2) {
                        if (Color.alpha(bitmap.getPixel(x, y)) != 0) opaque++;
                    }
                }
                assertTrue(art.name, opaque > 0);
            }
        }
    }
}

/*
 * Robolectric test of the text-style fragment: it puts the fragment in an empty host activity and
 * gives it a listener that forwards each callback to a real TextSticker. It then clicks the style
 * buttons and reads the result back from the sticker. Bold then italic must combine into
 * BOLD_ITALIC, and a second bold click must drop only bold. Right alignment must become
 * ALIGN_OPPOSITE, and the normal button must clear both style and underline through exactly one
 * reset call.
 */
package sticker;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.text.Layout;

import androidx.appcompat.app.AppCompatActivity;

import com.bstech.slideshow.videomaker.R;
import com.dallavan.vmaker21.fragment.text.TextStyleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import sticker.text.TextSticker;
import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class TextStyleFragmentTest {

    @Test
    public void boldAndItalicCombineAndNormalResetsTheSticker() {
        AppCompatActivity activity = AppDriver.fragmentHost();
        TextSticker sticker = new TextSticker(activity, 720, "Hi");
        List<String> calls = new ArrayList<>();
        // Only onStyleReset writes to calls, so the size check at the end counts reset calls
        // alone. The spacing callbacks are empty because this test touches no spacing control.
        TextStyleFragment fragment = TextStyleFragment.newInstance(sticker).setListener(new TextStyleFragment.TextStyleListener() {
            @Override public void onAlignmentChanged(Layout.Alignment alignment) { sticker.setAlignment(alignment); }
            @Override public void onStyleChanged(int style) { sticker.setTypefaceStyle(style); }
            @Override public void onStyleReset() { sticker.resetStyle(); calls.add("reset"); }
            @Override public void onUnderlineChanged(boolean underlined) { sticker.setUnderline(underlined); }
            @Override public void onAllCapsChanged(boolean allCaps) { sticker.setAllCaps(allCaps); }
            @Override public void onLineSpacingChanged(float lineSpacing) { }
            @Override public void onLetterSpacingChanged(float letterSpacing) { }
        });
        // commitNow attaches the fragment synchronously, so getView() is already non-null for the
        // clicks below.
        activity.getSupportFragmentManager().beginTransaction().add(AppDriver.HOST, fragment).commitNow();

        fragment.getView().findViewById(R.id.img_style_bold).performClick();
        fragment.getView().findViewById(R.id.img_style_italic).performClick();
        assertEquals(Typeface.BOLD_ITALIC, sticker.getTypefaceStyle());
        // A second click on bold turns it off and keeps the italic set by the earlier click, so
        // ITALIC remains.
        fragment.getView().findViewById(R.id.img_style_bold).performClick();
        assertEquals(Typeface.ITALIC, sticker.getTypefaceStyle());
        fragment.getView().findViewById(R.id.img_style_underline).performClick();
        fragment.getView().findViewById(R.id.img_align_right).performClick();
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, sticker.getAlignment());

        fragment.getView().findViewById(R.id.img_style_normal).performClick();
        assertEquals(Typeface.NORMAL, sticker.getTypefaceStyle());
        assertEquals(false, sticker.isUnderline());
        // One entry proves the normal button reached onStyleReset exactly once; none of the
        // earlier clicks adds to calls.
        assertEquals(1, calls.size());
    }
}

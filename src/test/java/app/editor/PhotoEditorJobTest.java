package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bs.tech.hsticker2.DrawableSticker;
import com.bs.tech.hsticker2.StickerView;
import com.bstech.slideshow.videomaker.R;
import com.dallavan.vmaker21.model.MediaModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.edit.model.EditState;
import app.editor2.EditImageFragment;
import app.loading.ExitConfirmDialog;
import app.textsticker.TextSticker;

/**
 * The photo editor as the scene editor opens it: crop with a chosen ratio, a text and a sticker,
 * save (the saved file goes back to the host), and back without saving asks first.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorJobTest {

    private AppCompatActivity activity;
    private MediaModel saved;
    private boolean exited;

    /** The tap guard remembers the last tap app-wide; the next test's clock starts anew. */
    @Before
    @After
    public void forgetLastTap() {
        app.media2.ClickGuard.lastClickTime = 0L;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(what, done.getAsBoolean());
    }

    private File photo(int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        File file = new File(activity.getCacheDir(), "scene_photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private EditImageFragment openEditor(File file) throws Exception {
        EditImageFragment editor = EditImageFragment.newInstance(new MediaModel(file.getAbsolutePath(), 1, 1), 0)
                .withListener(new EditImageFragment.EditImageCallback() {
                    @Override public void onExitRequested() { exited = true; }
                    @Override public void onImageSaved(MediaModel model) { saved = model; }
                });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
        View preview = editor.requireView().findViewById(R.id.iv_preview);
        waitFor("photo decoded", () -> ((android.widget.ImageView) preview).getDrawable() != null);
        return editor;
    }

    private static void click(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull("view " + id, v);
        v.performClick();
        idle();
    }

    private static void clickItem(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position, holder);
        holder.itemView.performClick();
        idle();
    }

    private static Fragment shown(EditImageFragment editor, int container) {
        return editor.getChildFragmentManager().findFragmentById(container);
    }

    @Test
    public void cropKeepsTheChosenRatio() throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        final Bitmap[] result = new Bitmap[1];
        CropFragment crop = CropFragment.newInstance(source, EditState.createDefault(), new MediaModel("x", 1, 1))
                .setListener(new CropFragment.CropListener() {
                    @Override public void onCancel() { }
                    @Override public void onCropped(Bitmap bitmap, int ratio, RectF rect, float angle, boolean flip) {
                        result[0] = bitmap;
                    }
                });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, crop).commitNow();
        idle();
        // Index 2 is 4:5 (index 1 is the photo's own grid ratio).
        clickItem(crop.requireView().findViewById(R.id.rv_crop_size), 2);
        click(crop.requireView(), R.id.btn_apply);
        waitFor("cropped", () -> result[0] != null);
        assertEquals(4f / 5f, result[0].getWidth() / (float) result[0].getHeight(), 0.02f);
    }

    @Test
    public void editAndSaveHandsTheNewFileBackAndBackAsksFirst() throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EditImageFragment editor = openEditor(photo(600, 400));
        View root = editor.requireView();
        StickerView stickers = root.findViewById(R.id.sticker_view);

        // A text: the input screen, then its style panel.
        click(root, EditImageFragment.textId);
        TextInputFragment input = (TextInputFragment) shown(editor, R.id.frame_layout_fullsize);
        assertNotNull(input);
        ((EditText) input.requireView().findViewById(R.id.edit_text)).setText("Hello");
        click(input.requireView(), R.id.btn_done);
        assertTrue(stickers.getStickersList().get(0) instanceof TextSticker);
        assertTrue(shown(editor, R.id.frame_layout_normal) instanceof TextStickerFragment);
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();

        // A sticker from the sticker panel.
        click(root, EditImageFragment.stickerId);
        StickerFragment panel = (StickerFragment) shown(editor, R.id.frame_layout_sticker);
        assertNotNull(panel);
        RecyclerView grid = panel.requireView().findViewById(R.id.rv_container);
        waitFor("stickers listed", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        clickItem(grid, 0);
        assertEquals(2, stickers.getStickersList().size());
        assertTrue(stickers.getStickersList().get(1) instanceof DrawableSticker);
        assertNull(shown(editor, R.id.frame_layout_sticker));

        // Save: the host gets a copy of the photo's model with the new file's path.
        click(root, R.id.btn_done);
        waitFor("saved", () -> saved != null);
        File out = new File(saved.getPath());
        assertTrue(out.isFile());
        Bitmap written = BitmapFactory.decodeFile(out.getPath());
        assertEquals(600f / 400f, written.getWidth() / (float) written.getHeight(), 0.01f);

        // Back with nothing open asks before leaving; confirming tells the host.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        ExitConfirmDialog dialog = null;
        for (Fragment f : editor.getChildFragmentManager().getFragments()) {
            if (f instanceof ExitConfirmDialog) dialog = (ExitConfirmDialog) f;
        }
        assertNotNull("exit confirmation shown", dialog);
        assertTrue(!exited);
        dialog.requireView().findViewById(R.id.btn_exit).performClick();
        idle();
        assertTrue(exited);
    }
}

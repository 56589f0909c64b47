/*
 * showQuality opens a fresh activity and QualityDialog whose listener writes each choice into
 * heard. click performs a click and then drains the main looper, so any dismissal finishes before
 * the next assertion. The quality tests read heard in order: a pick alone reports nothing,
 * btn_save reports the current pick, and the free 1080 button reports at once and closes. The
 * @After hook resets MyApplication.isPurchased, which the second test sets. The last test shows an
 * ExitConfirmDialog, recreates the activity and expects no dialog under its tag afterwards.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bstech.slideshow.videomaker.R;
import com.dallavan.vmaker21.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's dialogs as the screens open them: shown on the activity's fragment manager and
 * answered by clicks on their own views.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit makes a new instance for each test, so heard starts empty every time.
     */
    private final List<String> heard = new ArrayList<>();

    @After
    public void unpaid() {
        MyApplication.isPurchased = false;
    }

    private QualityDialog showQuality() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        QualityDialog dialog = QualityDialog.newInstance();
        dialog.setQualityListener(new QualityDialog.QualityListener() {
            @Override public void onQuality1080() { heard.add("1080"); }
            @Override public void onQuality1080Vip() { heard.add("1080vip"); }
            @Override public void onQualityNormal() { heard.add("normal"); }
            @Override public void onQuality720() { heard.add("720"); }
        });
        dialog.show(activity.getSupportFragmentManager(), "quality");
        // Draining the looper commits the show, so requireView has a view to return.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void click(QualityDialog dialog, int id) {
        dialog.requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void qualityDialogHandsEachChoiceToItsListenerOnSave() {
        QualityDialog dialog = showQuality();
        click(dialog, R.id.btn_save);
        assertEquals("720 is chosen until the user picks another", "720", heard.get(0));
        // Saving dismisses the dialog.
        assertFalse(dialog.isAdded());

        // A new dialog starts from 720 again, whatever the first one chose.
        dialog = showQuality();
        click(dialog, R.id.btn_normal);
        assertEquals("a pick alone tells nothing", 1, heard.size());
        click(dialog, R.id.btn_save);
        assertEquals("normal", heard.get(1));
    }

    @Test
    public void free1080IsTheVipChoiceAndPaid1080IsAPlainOne() {
        QualityDialog dialog = showQuality();
        // Unpaid: the VIP button shows and the plain 1080 button stays invisible.
        assertEquals(View.VISIBLE, dialog.requireView().findViewById(R.id.btn_high_quality_1080_vip).getVisibility());
        assertEquals(View.INVISIBLE, dialog.requireView().findViewById(R.id.btn_high_quality_1080).getVisibility());
        click(dialog, R.id.btn_high_quality_1080_vip);
        assertEquals(List.of("1080vip"), heard);
        assertFalse(dialog.isAdded());

        // Paid: the plain 1080 button shows; unlike the VIP one it only becomes the pick, and the
        // choice is reported on save.
        MyApplication.isPurchased = true;
        dialog = showQuality();
        assertEquals(View.VISIBLE, dialog.requireView().findViewById(R.id.btn_high_quality_1080).getVisibility());
        click(dialog, R.id.btn_high_quality_1080);
        click(dialog, R.id.btn_save);
        assertEquals(List.of("1080vip", "1080"), heard);
    }

    @Test
    public void theExitConfirmationRebuiltWithoutItsTextsAndListenerCloses() {
        // The controller is kept because recreate needs it.
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller =
                Robolectric.buildActivity(AppCompatActivity.class).setup();
        app.loading.ExitConfirmDialog.newInstance("Exit?", "Cancel", "Yes").setListener(new app.loading.ExitConfirmDialog.ExitListener() {
            @Override public void onConfirm() { heard.add("exit"); }
            @Override public void onCancel() { heard.add("stay"); }
        }).show(controller.get().getSupportFragmentManager(), "exit");
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked up by the tag it was shown with.
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("exit").isAdded());
        // The device turns: the system rebuilds the dialog without its texts or listener.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate the fragment manager holds nothing under "exit".
        assertEquals(null, controller.get().getSupportFragmentManager().findFragmentByTag("exit"));
    }
}

package start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app the way Android does: the application from the manifest, then the manifest's
 * launcher activity, then each activity that one starts. Prints each activity it reaches and
 * writes a PNG of its screen to target/screens. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        if (launchers.isEmpty()) {
            System.out.println("The manifest declares no launcher activity yet: the app cannot start a screen.");
            return;
        }
        Intent intent = new Intent(launch).setClassName(app, launchers.get(0).activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int step = 1; intent != null && step <= 5; step++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("activity " + step + ": " + cls.getName());
            // The splash may already have moved on during setup; its loaders run on real threads,
            // so each step also gives them real time.
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            for (int i = 0; i < 100 && next == null && !activity.isFinishing(); i++) {
                Thread.sleep(20);
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = Shadows.shadowOf(app).getNextStartedActivity();
            }
            String name = step + "-" + cls.getSimpleName();
            testing.AppDriver.screen(activity, name);
            System.out.println("screen: " + new File(dir, name + ".png"));
            intent = next;
        }
    }
}

/*
 * Robolectric tests drive the launcher path and the home screen through the shared AppDriver
 * helper. The splash screen is found from the launcher entry and polled until it starts the next
 * activity. The home pager's tab icons are tapped to switch pages. Back presses at the root open
 * and close the exit overlay. Each test reads the application and calls AppDriver.prepare before
 * any screen is built, and the small private helpers only forward to AppDriver so the tests read
 * as user steps.
 */
package com.dallavan.vmaker21.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.bstech.slideshow.videomaker.R;
import com.dallavan.vmaker21.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.AdCache;
import app.fragment.GridFragment;
import app.fragment.HomeFragment;
import app.fragment.TemplateFragment;
import fragment.ExitFragment;
import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Set again before every test in setUp; the tests use it for package, package-manager and
     * shadow lookups.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before each test builds any activity, so every test starts from the same prepared
        // state.
        AppDriver.prepare();
    }

    private void idle(int millis) {
        AppDriver.idle(millis);
    }

    private void tap(HomeActivity activity, int id) {
        AppDriver.tap(activity.findViewById(id));
    }

    private HomeActivity home() {
        return AppDriver.home();
    }

    @Test
    public void launcherRunsTheSplashLoadersAndOpensHomeWithThreeTabs() throws Exception {
        // The launcher intent is resolved against the manifest; the first match must be the
        // splash, so moving the launcher entry to another activity fails here.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        assertEquals(SplashActivity.class.getName(), launcher);

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        // Each round sleeps 20 ms of real time for the splash's background loaders, then idles
        // queued work. The loop stops as soon as a started activity is recorded, or after 200
        // rounds (about 4 s of sleeping).
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(20);
            idle(100);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the splash never opened the next screen", next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The splash must have filled these static lists before handing over to home.
        assertFalse(MyApplication.categoriesTextArt.isEmpty());
        assertFalse(MyApplication.colorItems.isEmpty());

        // Home is built from the very intent the splash started, so any extras it carried reach
        // HomeActivity.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        idle(500);
        ViewPager2 pager = activity.findViewById(R.id.view_pager_home);
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.iv_video_maker).isSelected());
        // FragmentStateAdapter tags its pages "f" plus the item id, so with ids equal to positions
        // "f0" is the first page.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("f0") instanceof HomeFragment);
    }

    @Test
    public void tappingEachTabIconShowsThatTab() {
        HomeActivity activity = home();
        ViewPager2 pager = activity.findViewById(R.id.view_pager_home);

        // Tapping an icon both moves the pager and marks that icon selected.
        tap(activity, R.id.iv_grid);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.iv_grid).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_grid).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("f1") instanceof GridFragment);

        tap(activity, R.id.iv_template);
        assertEquals(2, pager.getCurrentItem());
        // Only the current tab shows its label, so the grid label hides once the template tab is
        // chosen.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_grid).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_template).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("f2") instanceof TemplateFragment);

        tap(activity, R.id.iv_video_maker);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.iv_video_maker).isSelected());
        assertFalse(activity.findViewById(R.id.iv_template).isSelected());
    }

    @Test
    public void backAtTheRootShowsTheExitScreenWhichLeavesOrGoesAway() {
        HomeActivity activity = home();
        // No native ad in the cache: back goes straight to the exit screen.
        AdCache.getInstance().clear();

        // With the cache emptied, a back press at the root puts ExitFragment into container_home.
        activity.onBackPressed();
        idle(500);
        Fragment overlay = activity.getSupportFragmentManager().findFragmentById(R.id.container_home);
        assertTrue(overlay instanceof ExitFragment);

        // Back on the exit screen takes it away and stays in the app.
        activity.onBackPressed();
        idle(500);
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.container_home) instanceof ExitFragment);
        assertFalse(activity.isFinishing());

        // A third back press brings the exit screen back, and its exit button finishes the
        // activity.
        activity.onBackPressed();
        idle(500);
        tap(activity, R.id.btn_exit);
        assertTrue(activity.isFinishing());
    }
}

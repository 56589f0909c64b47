/*
 * Checks AlarmScheduler and ReminderNotifier through Robolectric's shadows. Launching
 * SplashActivity should leave two alarms scheduled; firing the one whose request code is
 * REMINDER_ID posts a notification whose tap intent opens the splash. A second test schedules both
 * alarms directly and cancels them by request code.
 */
package app.media2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.dallavan.vmaker21.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Test
    public void theSplashSchedulesTheReminderWhoseNotificationOpensTheSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // setup runs the activity through create, start and resume, which schedules the alarms.
        Robolectric.buildActivity(SplashActivity.class).setup();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // Starts from the next scheduled alarm, then switches to the one whose PendingIntent
        // request code equals REMINDER_ID.
        ShadowAlarmManager.ScheduledAlarm reminder = shadowOf(alarms).peekNextScheduledAlarm();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            if (shadowOf(alarm.operation).getRequestCode() == AlarmScheduler.REMINDER_ID) reminder = alarm;
        }
        // Delivers the alarm's PendingIntent; idling the main looper then runs whatever that
        // delivery queued.
        reminder.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // Looked up by the id the notifier posts under.
        Notification posted = shadowOf(notifications).getNotification(ReminderNotifier.notificationId);
        // The shadow exposes the intent wrapped in contentIntent, so its target class can be
        // compared.
        assertEquals(SplashActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void cancellingBothAlarmsLeavesNoneScheduled() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        AlarmScheduler.scheduleReminder(app);
        AlarmScheduler.scheduleSync(app);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        AlarmScheduler.cancelAlarm(app, 1230);
        AlarmScheduler.cancelAlarm(app, 1231);
        // After the two cancelAlarm calls, no alarm remains.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}

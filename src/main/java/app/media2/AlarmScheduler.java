/*
 * Both public schedule methods go through schedule, which picks the next matching hour and sets a
 * daily repeating alarm. cancelAlarm rebuilds the same PendingIntent so the alarm manager can find
 * and drop it.
 */
package app.media2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Schedules the daily reminder (alarm 1230) and the weekend one (alarm 1231). Each alarm fires
 * ReminderReceiver, which posts ReminderNotifier's notification of its type.
 */
public class AlarmScheduler {
    public static final int REMINDER_ID = 1230;
    public static final int SYNC_ID = 1231;

    /**
     * The request code is the alarm id, so the two alarms stay separate. FLAG_UPDATE_CURRENT
     * refreshes the type extra on an existing intent.
     */
    private static PendingIntent alarmIntent(Context context, int id, int typeDay) {
        Intent intent = new Intent(context, ReminderReceiver.class).putExtra(ReminderReceiver.EXTRA_TYPE_DAY, typeDay);
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Repeats every day from the next time the clock shows the given hour.
     */
    private static void schedule(Context context, int id, int typeDay, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // If that hour has already passed today, or is exactly now, the first alarm moves to
        // tomorrow. For example, scheduling 20:00 at 21:30 fires first at 20:00 the next day.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An inexact repeat lets the system shift delivery. RTC_WAKEUP wakes the device for it.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntent(context, id, typeDay));
    }

    public static void scheduleReminder(Context context) {
        schedule(context, REMINDER_ID, ReminderNotifier.TYPE_DAILY, 20);
    }

    public static void scheduleSync(Context context) {
        schedule(context, SYNC_ID, ReminderNotifier.TYPE_WEEKEND, 10);
    }

    public static void cancelAlarm(Context context, int id) {
        // Any id other than SYNC_ID is treated as the daily alarm. Matching the original id and
        // target lets the manager cancel the alarm, and then the PendingIntent itself is cancelled
        // too.
        int typeDay = id == SYNC_ID ? ReminderNotifier.TYPE_WEEKEND : ReminderNotifier.TYPE_DAILY;
        PendingIntent pendingIntent = alarmIntent(context, id, typeDay);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        pendingIntent.cancel();
    }
}

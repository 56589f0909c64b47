package app.media2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the alarms of AlarmScheduler; posts the reminder notification.
 */
public class ReminderReceiver extends BroadcastReceiver {
    public static final String EXTRA_TYPE_DAY = "type_day";

    @Override
    public void onReceive(Context context, Intent intent) {
        ReminderNotifier.showNotification(context, intent.getIntExtra(EXTRA_TYPE_DAY, ReminderNotifier.TYPE_DAILY));
    }
}

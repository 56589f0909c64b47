/*
 * Posts the app's reminder notification, which opens SplashActivity when tapped. showNotification
 * picks one of three sets of title, text and picture at random. For TYPE_WEEKEND it replaces that
 * set with Saturday or Sunday content and posts only on those days. Every post uses the shared
 * notificationId, so a new reminder replaces the previous one and cancelNotification removes it.
 */
package app.media2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dallavan.vmaker21.activity.SplashActivity;
import com.bstech.slideshow.videomaker.R;

import java.util.Calendar;
import java.util.Random;

/**
 * Builds and shows the reminder notification.
 */
public class ReminderNotifier {
    /**
     * Any typeDay other than TYPE_WEEKEND, TYPE_DAILY included, posts on every day.
     */
    public static final int TYPE_WEEKEND = 112;
    public static String channelId = "ID_CHANNEL";
    /**
     * channelId and notificationId are mutable statics. cancelNotification removes only what was
     * posted under the id current at the time of the call.
     */
    public static int notificationId = 123;
    public static final int TYPE_DAILY = 113;

    public static void cancelNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    public static void showNotification(Context context, int typeDay) {
        String title,
                notificationText;
        Bitmap notificationLightIcon;
        NotificationManager manager2 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notifIntent = new Intent(context, SplashActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every reminder.
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Channels exist only from API 26. This registration runs on every show, and for an id
        // already registered the system keeps the existing channel and its user settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            CharSequence name = "Notification Channel";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            // Register the channel with the system
            manager2.createNotificationChannel(channel);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);

        //Settings for notification
        mBuilder.setSmallIcon(R.drawable.ic_noti);
        mBuilder.setColor(ContextCompat.getColor(context, R.color.ori));

        // These defaults repeat case 0. They are needed because the switch below has no default
        // branch, and Java requires the title, text and icon to be definitely assigned before use.
        title = context.getString(R.string.hey_friend) + " \uD83D\uDE0D " + context.getString(R.string.new_beauti) + " \uD83D\uDE18";
        notificationText = context.getString(R.string.start_creating);
        notificationLightIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.noti2);
        Random random = new Random();
        // nextInt(3) returns 0, 1 or 2, so one of the three cases always runs and overwrites the
        // defaults.
        switch (random.nextInt(3)) {
            case 0:
                title = context.getString(R.string.hey_friend) + " \uD83D\uDE0D " + context.getString(R.string.new_beauti) + " \uD83D\uDE18";
                notificationLightIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.noti1);
                notificationText = context.getString(R.string.start_creating);
                break;
            case 1:
                title = "RING-RING \uD83D\uDE0D " + context.getString(R.string.missing_you) + " \uD83D\uDE18";
                notificationLightIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.noti2);
                notificationText = context.getString(R.string.come_back);
                break;
            case 2:
                title = context.getString(R.string.perfect) + " \uD83D\uDE0D " + context.getString(R.string.create_amazing) + " \uD83D\uDE18";
                notificationLightIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.noti3);
                notificationText = context.getString(R.string.preserve);
                break;
        }
        // On Saturday or Sunday, the weekend text and picture replace the random choice. On other
        // days the random content stays, but the check further down skips posting.
        if (typeDay == TYPE_WEEKEND) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SATURDAY:
                    title = context.getString(R.string.wonderful) + " ✨! " + context.getString(R.string.template_ready) + " \uD83D\uDC51";
                    notificationLightIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.noti4);
                    notificationText = "\uD83E\uDD29 " + context.getString(R.string.enjoy_photo);
                    break;
                case Calendar.SUNDAY:
                    title = context.getString(R.string.it_amazing) + " \uD83D\uDC8C! " + context.getString(R.string.grid_photo_effect) + "\uD83C\uDF89";
                    notificationLightIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.noti5);
                    notificationText = "\uD83C\uDF81" + context.getString(R.string.an_interesting) + " ☀\uFE0F";
                    break;
            }
        }


        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        mBuilder = mBuilder.setContentTitle(title)
                .setContentText(notificationText)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setLargeIcon(notificationLightIcon);
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.bigPicture(notificationLightIcon);
        // bigLargeIcon with a null bitmap hides the large icon when the notification is expanded,
        // so only the big picture shows there. The cast picks the Bitmap overload.
        Notification mynotify = mBuilder.setStyle(bigPictureStyle.bigLargeIcon((Bitmap) null).setSummaryText(notificationText)).build();

        // The day is read again here. TYPE_WEEKEND posts only on Saturday or Sunday, while every
        // other type posts unconditionally.
        if (typeDay == TYPE_WEEKEND) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SATURDAY:
                case Calendar.SUNDAY:
                    manager2.notify(notificationId, mynotify);
                    break;
                default:
                    // do nothing
                    break;
            }
        } else {
            manager2.notify(notificationId, mynotify);
        }
    }
}

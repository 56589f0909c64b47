/*
 * Formats millisecond and second counts as clock-style strings, formats dates, and throttles
 * repeated clicks through one shared timestamp. The duration formatters split a value into hours,
 * minutes and seconds with TimeUnit and drop the hour field below one hour.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeFormatter {

    /**
     * Shared by every caller of isDoubleClick, so a tap on one control can suppress a tap on
     * another within the window.
     */
    public static long lastClickTime = 0;

    /**
     * Below 3,600,000 ms it gives mm:ss, e.g. 125,000 gives 02:05. Otherwise it gives hh:mm:ss:
     * 3,725,000 gives hours 1, minutes 62 − 60 = 2, seconds 3725 − 3720 = 5, so 01:02:05. Math.max
     * turns negative fields into 0, so −5,000 gives 00:00.
     */
    public static String formatDuration(long duration) {
        if (duration < 1000 * 60 * 60) {
            return String.format(Locale.US, "%02d:%02d", Math.max(0, TimeUnit.MILLISECONDS.toMinutes(duration)
                    - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration))),
                    Math.max(0, TimeUnit.MILLISECONDS.toSeconds(duration)
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))));
        } else
            return String.format(Locale.US, "%02d:%02d:%02d", Math.max(0, TimeUnit.MILLISECONDS.toHours(duration)),
                    Math.max(0, TimeUnit.MILLISECONDS.toMinutes(duration)
                            - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration))),
                    Math.max(0, TimeUnit.MILLISECONDS.toSeconds(duration)
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))));
    }

    /**
     * Adds a tenths digit taken from the leftover milliseconds: 125,450 ms leaves 450, and 450 /
     * 100 = 4, giving 02:05.4.
     */
    public static String formatDurationWithTenths(long duration) {
        if (duration < 1000 * 60 * 60) {
            return String.format(Locale.US, "%02d:%02d.%d", Math.max(0, TimeUnit.MILLISECONDS.toMinutes(duration)
                            - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration))),
                    Math.max(0, TimeUnit.MILLISECONDS.toSeconds(duration)
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))),
                    (duration % 1000) / 100);
        } else
            return String.format(Locale.US, "%02d:%02d:%02d.%d", Math.max(0, TimeUnit.MILLISECONDS.toHours(duration)),
                    Math.max(0, TimeUnit.MILLISECONDS.toMinutes(duration)
                            - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration))),
                    Math.max(0, TimeUnit.MILLISECONDS.toSeconds(duration)
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))),
                    (duration % 1000) / 100);
    }

    /**
     * Input is in seconds, not milliseconds, and minutes do not wrap at 60: 3,725 gives 62:05.
     */
    public static String formatMinutesSeconds(long timestamp) {
        return String.format(Locale.US, "%02d:%02d",
                TimeUnit.SECONDS.toMinutes(timestamp),
                TimeUnit.SECONDS.toSeconds(timestamp) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(timestamp)));
    }

    /**
     * elapsedRealtime is not affected by wall-clock changes. A call within 500 ms of the last
     * accepted click returns true and leaves lastClickTime unchanged, so rapid repeats are timed
     * from the first accepted one.
     */
    public static boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Day and month names follow the default locale, and there are two spaces before the time.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(Context context, long millis) {
        return new SimpleDateFormat("EEEE, MMMM dd, yyyy  HH:mm:ss").format(new Date(millis));
    }

    public static String formatTime(long millis) {
        return formatDuration(millis);
    }

    /**
     * No Math.max clamp here; it appends three-digit milliseconds, e.g. 3,725,450 gives
     * 01:02:05.450.
     */
    public static String formatDurationWithMillis(long duration) {
        if (duration < 1000 * 60 * 60) {
            return String.format(Locale.US, "%02d:%02d.%03d", TimeUnit.MILLISECONDS.toMinutes(duration)
                            - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                    TimeUnit.MILLISECONDS.toSeconds(duration)
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)),
                    duration - (TimeUnit.SECONDS.toMillis((TimeUnit.MILLISECONDS.toSeconds(duration)))));
        } else
            return String.format(Locale.US, "%02d:%02d:%02d.%03d",
                    TimeUnit.MILLISECONDS.toHours(duration),
                    TimeUnit.MILLISECONDS.toMinutes(duration)
                            - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                    TimeUnit.MILLISECONDS.toSeconds(duration)
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)),
                    duration - (TimeUnit.SECONDS.toMillis((TimeUnit.MILLISECONDS.toSeconds(duration)))));
    }
}

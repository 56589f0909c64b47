/*
 * Formats durations as zero-padded text with Locale.ENGLISH, so digits stay ASCII whatever the
 * device locale.
 */
package app.media2;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeFormatter {

    /**
     * Takes microseconds and returns whole minutes within the hour, then seconds within the minute
     * with two decimals. Example: 75,500,000 gives 1 and 15.50, so "01:15.50".
     */
    public static String formatMicros(long timeInMicro) {
        long timeInSec = TimeUnit.SECONDS.convert(timeInMicro, TimeUnit.MICROSECONDS);
        long second = timeInSec % 3600 / 60;
        float micro = (timeInMicro % 60000000);
        return String.format(Locale.ENGLISH, "%02d:%.2f", second, micro / 1000000f);
    }

    /**
     * Takes seconds and returns minutes within the hour and the leftover seconds, so hours are
     * dropped. Example: 3725 gives "02:05".
     */
    public static String formatMinutesSeconds(long time) {
        long second = time % 3600 / 60;
        long minute = time % 60;
        return String.format(Locale.ENGLISH, "%02d:%02d", second, minute);
    }

    /**
     * Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, so "1 : 02 : 05".
     */
    public static String formatHoursMinutesSeconds(long time) {
        long hour = (time / 3600);
        long minute = time % 3600 / 60;
        long second = time % 60;
        return String.format(Locale.ENGLISH, "%d : %02d : %02d", hour, minute, second);
    }

}

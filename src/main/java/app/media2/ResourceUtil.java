/*
 * Small helpers for string resources looked up by name, US-locale formatting and blank checks.
 */
package app.media2;

import android.content.Context;

import java.util.Locale;

public class ResourceUtil {

  public static String getStringResource(Context context, String id, String defaultValue) {
    try {
      final String packageName = context.getPackageName();
      // getIdentifier returns 0 for an unknown name, and getString(0) then throws, so the default
      // is returned.
      final int resource = context.getResources().getIdentifier(id, "string", packageName);
      return context.getString(resource);
    } catch (Exception ex) {
      return defaultValue;
    }
  }

  public static String formatUs(String pattern, Object... objects) {
    // Locale.US keeps decimal points and digits the same whatever the device locale.
    return String.format(Locale.US, pattern, objects);
  }

  public static boolean isBlank(String message) {
    // null, empty and whitespace-only strings all count as blank.
    return message == null || message.trim().isEmpty();
  }

}

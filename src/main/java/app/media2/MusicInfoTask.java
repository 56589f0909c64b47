/*
 * Refreshes the cached music_info.json. call is overridden so that it only downloads and saves
 * when the cache is stale and never parses anything. The bundled asset of the same name serves as
 * fallback data.
 */
package app.media2;

import android.content.Context;
import android.util.Log;

public class MusicInfoTask extends CachedJsonTask<Boolean> {

  public static final String FILE_NAME = "music_info.json";
  /**
   * Yields "cached_music_info.json", the local file name passed to the base class.
   */
  public static String CACHE_FILE_NAME =  String.format("cached_%s", FILE_NAME);
  public static String DATA_URL = String.format(URL_FORMAT, FILE_NAME);
  public static String PREF_KEY = String.format("com.prefs.%s", FILE_NAME);

  @Override
  public Boolean call() throws Exception {
    Log.d(TAG, "override call DownloadOnlineMusicTask");
    long lastTime = PrefsHelper.getLong2(context, PREF_KEY);
    final long now = System.currentTimeMillis();
    if (now - lastTime > CACHE_EXPIRY_MS) {
      final String data = download(DATA_URL);
      return saveToDisk(data);
    }
    return false;
  }

  public MusicInfoTask(Context context) {
    super(context, CACHE_FILE_NAME, DATA_URL, PREF_KEY);
  }

  @Override
  public String loadFallbackData() {
    // Reads the copy of music_info.json bundled in the app's assets.
    return StorageUtils.readAssetAsString(context, FILE_NAME);
  }

  @Override
  public Boolean parseData(String dataJson) {
    // Always true; the content is not inspected.
    return true;
  }
}

/*
 * Loads a JSON document, parses it with the subclass's parseData, and keeps a local copy so the
 * server is asked at most once per expiry window. call reads the timestamp that saveToDisk stores
 * under prefKey. When that stamp is older than CACHE_EXPIRY_MS, call downloads and saves;
 * otherwise it reads the cached file. Any failure falls back to the cached file, then to
 * loadFallbackData. Subclasses supply only the parsing and the fallback JSON.
 */
package app.media2;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

public abstract class CachedJsonTask<T> implements Callable<T> {

  public static final String TAG = "q";
  /**
   * Subclasses fill %s with a file name to form their dataUrl.
   */
  public static String URL_FORMAT =
      "https://storage.example/app-data/music/%s";
  /**
   * Three days, that is 259,200,000 ms.
   */
  public static final long CACHE_EXPIRY_MS = DateUtils.DAY_IN_MILLIS * 3;
  public final Gson gson = new Gson();
  public final Context context;
  public final String cacheFileName;
  public final String dataUrl;
  public final String prefKey;

  public CachedJsonTask(Context context, String cacheFileName, String dataUrl, String prefKey) {
    this.context = context;
    this.cacheFileName = cacheFileName;
    this.dataUrl = dataUrl;
    this.prefKey = prefKey;
  }

  public abstract T parseData(String dataJson);


  public String readCachedData(String dataUrl) throws Exception {
    return StorageUtils.readFileAsString(context, cacheFileName);
  }

  /**
   * Provides the json used when neither a download nor the cached copy is available.
   */
  public abstract String loadFallbackData();

  @Override
  public T call() throws Exception {

    long lastTime = PrefsHelper.getLong2(context, prefKey);
    String json;
    try {
      // A stamp saved four days ago gives a difference above 259,200,000 ms, so the data is
      // downloaded again.
      if (System.currentTimeMillis() - lastTime > CACHE_EXPIRY_MS) {
        json = download(dataUrl);
        // saveToDisk reports failure by returning false rather than throwing, so a downloaded body
        // is still parsed even when it could not be cached.
        saveToDisk(json);
      } else {
        json = readCachedData(dataUrl);
      }
    } catch (Exception ex) {
      try {
        // Reached after a failed download, or after a failed cache read, in which case the read is
        // simply tried a second time.
        json = readCachedData(dataUrl);
      } catch (Exception ex2) {
        json = loadFallbackData();
      }
    }
    return parseData(json);
  }

  public boolean saveToDisk(String data) {
    try {
      StorageUtils.writeStringToFile(context, data, cacheFileName);
    } catch (IOException e) {
      e.printStackTrace();
      // Removing the file keeps a failed write from being served later as cached data.
      context.deleteFile(cacheFileName);
      Log.d(TAG, "saveJsonDataOnDisk: failed " + e.getMessage());
      return false;
    }
    // The timestamp moves only after a successful write, so a failed save makes the next call
    // download again.
    PrefsHelper.putLong(context, prefKey, System.currentTimeMillis());
    return true;
  }

  public String download(final String jsonUrlGet) throws Exception {
    final URL url = new URL(jsonUrlGet);
    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    conn.setRequestProperty("user-agent",
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/96.0.4664.110 Safari/537.36");
    conn.setConnectTimeout(5000);
    conn.connect();
    // Any status other than 200 throws, and call treats that like any other network failure.
    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
      final String message =
          "Server returned HTTP " + conn.getResponseCode() + " " + conn.getResponseMessage();
      Log.e(TAG, message);
      throw new Exception(message);
    } else {
      final BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
      String line;
      StringBuilder sb = new StringBuilder();
      // readLine strips line breaks, so the lines are joined without separators.
      while ((line = br.readLine()) != null) {
        sb.append(line);
      }
      br.close();
      conn.disconnect();
      return sb.toString();
    }
  }
}

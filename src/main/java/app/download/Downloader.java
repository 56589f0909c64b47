/*
 * Declares a fetch, meant for worker threads, that turns a URL into a Response.
 */
package app.download;

import androidx.annotation.WorkerThread;
import androidx.annotation.NonNull;

import java.io.IOException;

public interface Downloader {
  @WorkerThread @NonNull Response fetch(@NonNull String url) throws IOException;
}

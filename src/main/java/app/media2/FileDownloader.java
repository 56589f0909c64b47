/*
 * Runs one background worker thread that takes download tasks from a bounded queue, copies each
 * URL's HTTP response body into the task's file path and reports progress and errors to a listener
 * looked up by the task's URL. startIfNeeded creates and starts the worker only while the static
 * isRunning flag is false, and keeps it in the static instance field that getInstance returns.
 * Callers register a listener with addListener and then call enqueue; the thread blocks in
 * queue.take until a task arrives. The static unzip and writeZipEntry helpers extract an archive
 * into a directory and skip entries whose resolved path falls outside that directory.
 */
package app.media2;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileDownloader extends Thread {

    public static final String TAG = FileDownloader.class.getSimpleName();
    /**
     * Size of the copy buffer used both for zip extraction and for HTTP downloads.
     */
    public static final int BUFFER_SIZE = 4096;
    /**
     * Used as both the connect timeout and the read timeout, so a stalled read fails after five
     * seconds rather than blocking the worker.
     */
    public static final int TIMEOUT_MS = 5000;
    /**
     * Shared by every instance: downloadFile sets it to false at the start and to true only after
     * the whole body has been copied, and cancel checks it.
     */
    public static final AtomicBoolean isDownloading = new AtomicBoolean(false);

    public static FileDownloader instance = null;
    public static AtomicBoolean isRunning = new AtomicBoolean(false);
    public final String parentDir;
    public final Context context;
    public String cacheDir;
    public boolean running;
    public FileOutputStream outputStream;
    public HttpURLConnection connection;
    /**
     * Keyed by task URL, so two tasks with the same URL share one listener, and addListener
     * replaces any earlier listener for that URL.
     */
    public Map<String, DownloadListener> listeners;
    public DownloadTask currentTask;

    /**
     * Capacity is 10; enqueue uses add, which throws IllegalStateException instead of waiting when
     * all 10 slots are taken.
     */
    public final BlockingQueue<DownloadTask> queue = new ArrayBlockingQueue<>(10);

    public FileDownloader(Context context, String parentDir) {
        super(FileDownloader.class.getSimpleName());
        this.cacheDir = "";
        this.running = false;
        this.listeners = Collections.synchronizedMap(new HashMap<>());
        this.currentTask = null;

        this.context = context;
        this.parentDir = parentDir;

        // When the context is null or external storage is unavailable, cacheDir keeps its
        // empty-string default.
        if (context != null && context.getExternalFilesDir(parentDir) != null) {
            this.cacheDir = context.getExternalFilesDir(parentDir).getAbsolutePath();
        }

        new File(this.cacheDir).mkdirs();
    }

    /**
     * Copies only the entry the stream is positioned on, because ZipInputStream.read returns -1 at
     * the end of the current entry. The output is closed in finally even when a read or write
     * throws.
     */
    public static void writeZipEntry(ZipInputStream zipIn, String extractPath) throws IOException {
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(extractPath));
        byte[] bytesIn = new byte[BUFFER_SIZE];
        int read = 0;

        try {
            while ((read = zipIn.read(bytesIn)) != -1) {
                bos.write(bytesIn, 0, read);
            }
        } finally {
            bos.close();
        }
    }

    public static void startIfNeeded(Context context, String parentDir) {
        // The compare-and-set lets only the caller that flips isRunning from false to true create
        // a worker. Concurrent callers therefore start at most one thread.
        if (isRunning.compareAndSet(false, true)) {

            FileDownloader.instance = new FileDownloader(context, parentDir);
            FileDownloader.instance.start();
        }
    }

    public static void unzip(String zipFilePath, String destDirectory) throws IOException {
        File destDir = new File(destDirectory);

        if (!destDir.exists()) {
            // mkdir creates only the last path level, so the destination's parent must already
            // exist.
            destDir.mkdir();
        }

        // The trailing separator keeps a sibling such as "out2" from passing a prefix check
        // against "out".
        String canonicalDest = destDir.getCanonicalPath() + File.separator;
        ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
        try {
            ZipEntry entry = zipIn.getNextEntry();

            while (entry != null) {
                String filePath = String.format("%s%s%s", destDirectory, File.separator, entry.getName());
                // Entries that would resolve outside the destination directory are skipped
                if (new File(filePath).getCanonicalPath().startsWith(canonicalDest)) {
                    if (!entry.isDirectory()) {
                        // Parent directories are created first because an archive may list a file
                        // before, or without, its directory entries.
                        new File(filePath).getParentFile().mkdirs();
                        writeZipEntry(zipIn, filePath);
                    } else {
                        new File(filePath).mkdirs();
                    }
                }

                // Closing each entry, even a skipped one, moves the stream past any unread data so
                // that getNextEntry starts at the next header.
                zipIn.closeEntry();
                entry = zipIn.getNextEntry();
            }
        } finally {
            zipIn.close();
        }
    }

    public void cancel() {
        AtomicBoolean isCanceled = new AtomicBoolean(false);

        // compareAndSet(false, false) changes nothing; it only succeeds while isDownloading reads
        // false. Cancelling runs on its own thread so the caller does not block on disconnect.
        if (connection != null && isDownloading.compareAndSet(false, false)) {
            new Thread(() -> cancelDownload(isCanceled)).start();
        }
    }

    // Drops the connection and removes the partially written file.
    private void cancelDownload(AtomicBoolean isCanceled) {
        connection.disconnect();
        connection = null;
        isCanceled.set(true);

        if (outputStream != null && isCanceled.get()) {
            try {
                outputStream.flush();
                outputStream.close();

                if (currentTask != null && currentTask.filePath != null) {
                    new File(this.currentTask.filePath).delete();
                }

                outputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final boolean downloadFile(DownloadTask model) {
        // The flag is cleared before any network work so that the catch block can tell a finished
        // copy from a failed one.
        isDownloading.set(false);
        currentTask = model;
        int lengthOfFile;
        BufferedInputStream input = null;

        try {
            // Only spaces are percent-encoded; every other character of the URL is passed through
            // as given.
            String url = model.url.replaceAll(" ", "%20");
            String filePath = model.filePath;
            URL serverUrl = new URL(url);
            connection = (HttpURLConnection) serverUrl.openConnection();
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.connect();

            // Any status other than 200, including other 2xx codes and redirects not followed
            // automatically, is reported to the listener with the status code as onError's first
            // argument, and the task counts as failed.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.getResponseCode();
                connection.getResponseMessage();

                if (listeners != null) {
                    DownloadListener listener = listeners.get(model.url);
                    if (listener != null) {
                        listener.onError(connection.getResponseCode(), model);
                    }
                }

                return false;
            }

            lengthOfFile = connection.getContentLength();
            input = new BufferedInputStream(this.connection.getInputStream());
            outputStream = new FileOutputStream(filePath);
            byte[] buffer = new byte[BUFFER_SIZE];
            long total = 0L;
            int count;

            while ((count = input.read(buffer, 0, BUFFER_SIZE)) != -1) {
                this.outputStream.write(buffer, 0, count);
                total += count;
                // Example: after 2048 bytes of an 8192-byte body, 2048 * 100 / 8192 gives 25.
                // Listeners receive progress only when the server reported a positive content
                // length.
                final int progress = (int) (total * 100L / lengthOfFile);

                if (lengthOfFile > 0 && this.listeners != null) {
                    if (this.listeners != null) {
                        DownloadListener listener = this.listeners.get(model.url);
                        if (listener != null) {
                            listener.onProgress(progress, model);
                        }
                    }
                }
            }

            isDownloading.set(true);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (listeners != null) {
                if (listeners != null) {
                    DownloadListener listener = listeners.get(model.url);
                    if (listener != null) {
                        // Passes 0 when isDownloading already reads true and -1 otherwise, so most
                        // failures reach the listener as -1.
                        listener.onError(isDownloading.get() ? 0 : -1, model);
                    }
                }
            }

            return false;
        } finally {
            // Streams are closed and the connection is dropped on every path, including the early
            // return for a bad status.
            StorageUtils.closeQuietly(input);
            StorageUtils.closeQuietly(outputStream);
            HttpURLConnection conn = connection;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void run() {

        this.running = true;

        DownloadTask model = null;

        while (this.running) {
            try {
                // Blocks until a task is queued; an interrupt surfaces as an exception and ends
                // the loop through the catch block.
                model = queue.take();

                if (downloadFile(model)) {
                    String url = model.url;
                } else {
                    String url = model.url;
                }
            } catch (Exception e) {
                e.printStackTrace();

                // Any exception stops this worker for good; the remaining lines of run then start
                // a replacement.
                this.running = false;

                if (this.listeners != null) {
                    DownloadListener listener = this.listeners.get(model.url);
                    if (listener != null) {
                        listener.onError(-1, model);
                    }
                }
            }
        }

        // Clearing isRunning before calling startIfNeeded lets that call create a new instance
        // with a fresh, empty queue and listener map, replacing the static instance.
        isRunning.set(false);
        FileDownloader.startIfNeeded(context, parentDir);
    }

    public static FileDownloader getInstance() {
        return instance;
    }

    public void enqueue(DownloadTask model) {
        queue.add(model);
    }

    public FileDownloader removeListener(DownloadTask model) {
        this.listeners.remove(model.url);
        return this;
    }

    public FileDownloader addListener(DownloadTask model, DownloadListener callback) {
        this.listeners.put(model.url, callback);
        return this;
    }

    /**
     * A plain holder of the source URL and the destination path; the URL also serves as the
     * listener key.
     */
    public static class DownloadTask {
        public String url;
        public String filePath;

        public DownloadTask(String url, String filePath) {
            this.url = url;
            this.filePath = filePath;
        }
    }

    public interface DownloadListener {
        void onProgress(int progress, DownloadTask task);

        void onError(int code, DownloadTask task);
    }
}

/*
 * An Android service that runs one video export at a time on its own HandlerThread, drives a
 * native muxer, and shows progress in a notification. onCreate starts ExportVideoHandlerThread and
 * attaches an ExportHandler to its looper. ACTION_START_ENCODE copies intent extras into the
 * thread's fields, builds the notification, and then posts MSG_ON_START so that startExportVideo
 * runs on the export looper. Native progress callbacks are forwarded to the bound client's
 * callback and to the notification; at 100 percent, MSG_ON_QUIT ends the thread and the service.
 * ACTION_STOP_ENCODE posts MSG_ON_FINISHED, which cancels the native export before quitting.
 */
package dw.nativemedia;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import dw.nativemedia.util.StickerSingleton;

import java.lang.ref.WeakReference;

public class ExportVideoService extends Service {
    private static final String TAG = "ExportVideoService";
    /**
     * Client callback installed by a bound caller through setCb and read by the export thread
     * through getCallback; it stays null until set, and the forwarding code checks for null before
     * each use.
     */
    private DWNativeMediaMuxer.IDWNativeCallback cb = null;

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    private String appNotiText;
    private String appNotiTitle;
    /**
     * A single id shared by updateNotify, cancelNotify and closeNotifyExport, so all three act on
     * the same export notification.
     */
    public static final int notificationExportID = 100;

    /**
     * Replaced by onStartCommand when the previous thread is no longer alive, because a
     * HandlerThread whose looper has quit cannot be started again.
     */
    private ExportVideoHandlerThread exportThread = null;
    private NotificationChannel notificationChannel;
    /**
     * Once cancelNotify sets this, updateNotify ignores further progress, so late native callbacks
     * cannot re-post a cancelled notification; initNotify clears it for the next export.
     */
    private boolean isCancelNotify = false;
    private IBinder binder = new LocalBinder();

    private String NOTIFICATION_CHANNEL_ID = "id_notify_channel";
    public static final String ACTION_START_ENCODE = "com.dwexport_action.ACTION_START_ENCODE";
    public static final String ACTION_STOP_ENCODE = "com.dwexport_action.ACTION_STOP_ENCODE";

    public static final String KEY_VIDEO_PATH = "dw.video_path";
    public static final String KEY_WIN_DEF_JSON = "dw.win_def_json";
    public static final String KEY_IMG_DEF_JSON = "dw.img_def_json";
    public static final String KEY_AUD_DEF_JSON = "dw.aud_def_json";
    public static final String KEY_MOV_DEF_JSON = "dw.mov_def_json";
    public static final String KEY_FRAME_DEF_JSON = "dw.frame_def_json";
    public static final String KEY_BACKGROUND_DEF_JSON = "dw.background_def_json";
    public static final String KEY_STICKER_DEF_JSON = "dw.sticker_def_json";
    public static final String KEY_AUDIO_BITRATE = "dw.audio_bitrate";
    public static final String KEY_AUDIO_SAMPLERATE = "dw.audio_samplerate";
    public static final String KEY_VIDEO_BITRATE = "dw.video_bitrate";
    public static final String KEY_VIDEO_FPS = "dw.video_fps";
    public static final String KEY_APP_NOTI_TEXT = "dw.app_noti_text";
    public static final String KEY_APP_NOTI_TITLE = "dw.app_noti_title";
    public static final String KEY_VIDEO_WIDTH = "dw.video_width";
    public static final String KEY_VIDEO_HEIGHT = "dw.video_height";

    /**
     * Runs on the export thread's looper and holds that thread only through a WeakReference; if
     * the thread has been collected, handleMessage drops the message.
     */
    public static class ExportHandler extends Handler {
        private static final int MSG_ON_START = 1;
        private static final int MSG_ON_EXPORTING = 2;
        private static final int MSG_ON_FINISHED = 3;
        private static final int MSG_ON_QUIT = 4;
        private WeakReference<ExportVideoHandlerThread> mWeakRenderThread;

        public ExportHandler(ExportVideoHandlerThread exportThread, Looper looper) {
            super(looper);
            mWeakRenderThread = new WeakReference<>(exportThread);
        }

        public void sendMessageOnExporting(int progress) {
            // Negative progress values are dropped; the value travels boxed in msg.obj and is only
            // logged on arrival.
            if (progress >= 0) sendMessage(obtainMessage(MSG_ON_EXPORTING, new Integer(progress)));
        }

        public void sendMessageOnFinished() {
            sendMessage(obtainMessage(MSG_ON_FINISHED));
        }

        public void sendMessageOnQuit() {
            sendMessage(obtainMessage(MSG_ON_QUIT));
        }

        public void sendMessageOnStart() {
            sendMessage(obtainMessage(MSG_ON_START));
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            int what = msg.what;

            ExportVideoHandlerThread exportThread = mWeakRenderThread.get();
            if (exportThread == null) {
                Log.d(TAG, "RenderHandler.handleMessage: weak ref is null");
                return;
            }

            // START begins the export on this looper, EXPORTING only logs, FINISHED is the
            // user-cancel path, and QUIT is the normal end after 100 percent.
            switch (what) {
                case MSG_ON_START:
                    exportThread.startExportVideo();
                    break;
                case MSG_ON_EXPORTING:
                    // The instanceof test also rejects null, so the unboxing below cannot throw.
                    if (msg.obj != null && msg.obj instanceof Integer) {
                        int progress = (int) msg.obj;
                        Log.d(TAG, String.format("export percent: %d%s", progress, "%"));
                    }
                    break;
                case MSG_ON_FINISHED:
                    ExportVideoHandlerThread.requestShutdown(exportThread);
                    break;
                case MSG_ON_QUIT:
                    ExportVideoHandlerThread.requestQuit(exportThread);
            }
        }
    }

    /**
     * Owns the native muxer and serves as both its progress callback and its sticker-drawing
     * callback; its fields are filled from the service thread before MSG_ON_START is posted.
     */
    public static class ExportVideoHandlerThread extends HandlerThread implements DWNativeMediaMuxer.IDWNativeCallback, DWNativeMediaMuxer.IDWNativeStickerCallback {
        private static final int DONE_EXPORT_VIDEO_PERCENT = 100;
        private ExportVideoService mService;
        private DWNativeMediaMuxer nativeMediaMuxer;
        /**
         * Volatile because the service's main thread sets it after start(), while the export
         * thread and native callbacks read it.
         */
        private volatile ExportHandler mHandler;

        private String outputPath = null;
        private String winDefJson = null;
        private String imgDefJson = null;
        private String audDefJson = null;
        /**
         * startEncoder overwrites every one of these with getStringExtra, which yields null for a
         * missing extra, so these initial values hold only until the first start.
         */
        private String movDefJson = "";
        private String frameDefJson = "";
        private String backgroundDefJson = "";
        private String stickerDefJson = "";
        private int audioBitrate = 128000;
        private int audioSamplerate = 44100;
        private int videoBitrate = 5000000;
        private int videoFps = 30;
        private boolean cancelExportVid = false;
        /**
         * The constructor applies this 1024 default, but startEncoder then falls back to 720 when
         * the intent has no size extras.
         */
        private int videoWidth = 1024;
        private int videoHeight = 1024;

        private Canvas stickerCanvas;
        private Bitmap stickerPanelBmp;

        /**
         * Runs on the creating thread, not the export thread; it registers this object for both
         * muxer callbacks, puts the muxer in export mode and sets the initial size.
         */
        public ExportVideoHandlerThread(ExportVideoService service) {
            super("ExportVideoThread");
            mService = service;
            nativeMediaMuxer = new DWNativeMediaMuxer();
            nativeMediaMuxer.setNativeCallback(this);
            nativeMediaMuxer.setGetStickerDrawCb(this);
            nativeMediaMuxer.createNativeMediaRender();
            nativeMediaMuxer.setWidth(videoWidth);
            nativeMediaMuxer.setHeight(videoHeight);
            nativeMediaMuxer.setExport(true);
        }

        public ExportHandler getHandler() {
            return mHandler;
        }

        public void setVideoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
            nativeMediaMuxer.setHeight(videoHeight);
        }

        public void setVideoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
            nativeMediaMuxer.setWidth(videoWidth);
        }

        public void startExportVideo() {
            // The bitmap is sized from the muxer's current dimensions, so setVideoWidth and
            // setVideoHeight must run first; ARGB_8888 takes 4 bytes per pixel, e.g. 720x720 needs
            // 2,073,600 bytes.
            stickerPanelBmp = Bitmap.createBitmap(nativeMediaMuxer.getWidth(), nativeMediaMuxer.getHeight(), Bitmap.Config.ARGB_8888);
            stickerCanvas = new Canvas(stickerPanelBmp);
            Log.d(TAG, "frameDefJson " + frameDefJson);
            nativeMediaMuxer.exportVideo(outputPath, winDefJson, imgDefJson, audDefJson, movDefJson, stickerDefJson, audioBitrate, audioSamplerate, videoBitrate, videoFps, backgroundDefJson, frameDefJson);
            // Reports 0 only after exportVideo has returned; this message just logs.
            mHandler.sendMessageOnExporting(0);
        }

        /**
         * Each static setter only assigns a field; startEncoder calls them on the service thread
         * before the start message is queued.
         */
        public static void setOutputPath(ExportVideoHandlerThread thread, String outputPath) {
            thread.outputPath = outputPath;
        }

        public static void setWinDefJson(ExportVideoHandlerThread thread, String winDefJson) {
            thread.winDefJson = winDefJson;
        }

        public static void setImgDefJson(ExportVideoHandlerThread thread, String imgDefJson) {
            thread.imgDefJson = imgDefJson;
        }

        public static void setAudDefJson(ExportVideoHandlerThread thread, String audDefJson) {
            thread.audDefJson = audDefJson;
        }

        public static void setMovDefJson(ExportVideoHandlerThread thread, String movDefJson) {
            thread.movDefJson = movDefJson;
        }

        public static void setStickerDefJson(ExportVideoHandlerThread thread, String stickerDefJson) {
            thread.stickerDefJson = stickerDefJson;
        }

        public static void setHandler(ExportVideoHandlerThread thread, ExportHandler mHandler) {
            thread.mHandler = mHandler;
        }

        public static void setBackgroundDefJson(ExportVideoHandlerThread thread, String backgroundDefJson) {
            thread.backgroundDefJson = backgroundDefJson;
        }

        public static void setFrameDefJson(ExportVideoHandlerThread thread, String frameDefJson) {
            thread.frameDefJson = frameDefJson;
        }

        public static void setAudioBitrate(ExportVideoHandlerThread thread, int audioBitrate) {
            thread.audioBitrate = audioBitrate;
        }

        public static void setAudioSamplerate(ExportVideoHandlerThread thread, int audioSamplerate) {
            thread.audioSamplerate = audioSamplerate;
        }

        public static void setVideoBitrate(ExportVideoHandlerThread thread, int videoBitrate) {
            thread.videoBitrate = videoBitrate;
        }

        public static void setVideoFps(ExportVideoHandlerThread thread, int videoFps) {
            thread.videoFps = videoFps;
        }

        public static void setCancelExportVid(ExportVideoHandlerThread thread, boolean cancel) {
            thread.cancelExportVid = cancel;
        }

        public static void requestShutdown(ExportVideoHandlerThread thread) {
            thread.shutdown();
        }

        public static void requestQuit(ExportVideoHandlerThread thread) {
            thread.quitThread();
        }

        /**
         * Cancels the notification first so that no later progress re-shows it, then calls the
         * native cancel on a separate thread. Its result is stored in cancelExportVid, which then
         * blocks further progress messages, before the looper quits and the service stops.
         */
        private void shutdown() {
            mService.cancelNotify();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    cancelExportVid = nativeMediaMuxer.cancelExportVideo();
                    quit();
                    if (mService instanceof Service) {
                        mService.stopSelf();
                    }
                }
            }).start();
        }


        /**
         * Reached through MSG_ON_QUIT on the export thread once progress hits 100; it clears the
         * notification, ends the looper and stops the service.
         */
        private void quitThread() {
            mService.cancelNotify();
            quit();
            mService.stopSelf();
            Log.d(TAG, "ExportVideoThread quited");
        }

        @Override
        public int onDataBufferReady(DWNativeMediaMuxer nativeMediaMuxer) {
            if (mService != null && getCallback(mService) != null)
                getCallback(mService).onDataBufferReady(nativeMediaMuxer);
            return 1;
        }

        @Override
        public void onInitDataBuffer() {

        }

        @Override
        public void onStickerReady(DWNativeMediaMuxer nativeMediaMuxer, float sec) {

        }

        @Override
        public void onExportProgressReport(int percent) {
            // Progress messages are queued only while the export is not cancelled and the looper
            // thread is alive, while the client callback receives every percent.
            if (!cancelExportVid && isAlive()) {
                mHandler.sendMessageOnExporting(percent);
            }
            if (getCallback(mService) != null) {
                getCallback(mService).onExportProgressReport(percent);
            }
            // Percent 0 is skipped because initNotify already set the bar to 0; e.g. 42 moves the
            // bar to 42 of 100.
            if (percent != 0) {
                mService.updateNotify(percent);
            }
            // At 100 the client and the notification have already seen the final value when
            // MSG_ON_QUIT is queued, so shutdown follows the last report.
            if (percent == DONE_EXPORT_VIDEO_PERCENT) {
                mHandler.sendMessageOnQuit();
            }
        }

        @Override
        public void onPreviewProgressReport(float runningTime, int currentFrame) {

        }

        @Override
        public void onEditSceneDone(int scene) {

        }

        @Override
        public void onPlayAndPauseMediaPlayer(boolean b) {

        }

        @Override
        public Bitmap onGetStickerDraw(float v) {
            // The canvas and bitmap are reused on each call, so they are cleared to transparent
            // first to keep earlier frames' stickers from building up; the same Bitmap object is
            // returned every time and is overwritten by the next call.
            stickerPanelBmp.eraseColor(0);
            // seconds to microseconds
            StickerSingleton.getInstance().draw(stickerCanvas, (long) (v * 1E06F), videoFps);
            return stickerPanelBmp;
        }
    }

    /**
     * Gives bound clients the running service instance, which is how they reach setCb.
     */
    public class LocalBinder extends Binder {
        public ExportVideoService getService() {
            return ExportVideoService.this;
        }
    }

    /**
     * Static, so the export notification can be dismissed by its shared id without a service
     * instance.
     */
    public static void closeNotifyExport(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(notificationExportID);
        }
    }

    /**
     * Prepares the channel and builder but posts nothing; the notification first appears when
     * updateNotify receives a nonzero percent.
     */
    private void initNotify() {
        isCancelNotify = false;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Video maker", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setContentTitle(appNotiTitle)
                .setContentText(appNotiText)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.ic_notify)
                .setProgress(100, 0, false);
        notificationBuilder.build();
    }

    /**
     * Synchronized with updateNotify, so a cancel cannot interleave with a notify in progress;
     * after it runs, every later update returns early.
     */
    public synchronized void cancelNotify() {
        isCancelNotify = true;
        if (notificationManager != null) {
            notificationManager.cancel(notificationExportID);
        }
    }

    /**
     * Called from the native progress callback, and it relies on initNotify having created the
     * builder and manager before the export starts.
     */
    public synchronized void updateNotify(int progress) {
        if (isCancelNotify) {
            return;
        }
        notificationBuilder.setProgress(100, progress, false);
        notificationManager.notify(notificationExportID, notificationBuilder.build());
    }

    public void setCb(DWNativeMediaMuxer.IDWNativeCallback cb) {
        this.cb = cb;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startExportThread();
    }

    /**
     * getLooper blocks until the started thread has prepared its looper. The handler must be set
     * before any message is sent, because the thread's methods post through it.
     */
    private void startExportThread() {
        exportThread = new ExportVideoHandlerThread(this);
        exportThread.start();
        ExportVideoHandlerThread.setHandler(exportThread, new ExportHandler(exportThread, exportThread.getLooper()));
    }

    @Override
    public void onDestroy() {
        // Only the looper is quit here; the native export is not cancelled on this path.
        if (exportThread != null) {
            exportThread.quit();
        }
        super.onDestroy();
    }

    public static DWNativeMediaMuxer.IDWNativeCallback getCallback(ExportVideoService service) {
        return service.cb;
    }

    /**
     * Copies every extra into the export thread, using defaults for missing numbers; the size
     * setters also push the values straight into the muxer.
     */
    private void startEncoder(Intent intent) {
        ExportVideoHandlerThread.setOutputPath(exportThread, intent.getStringExtra(KEY_VIDEO_PATH));
        ExportVideoHandlerThread.setWinDefJson(exportThread, intent.getStringExtra(KEY_WIN_DEF_JSON));
        ExportVideoHandlerThread.setImgDefJson(exportThread, intent.getStringExtra(KEY_IMG_DEF_JSON));
        ExportVideoHandlerThread.setAudDefJson(exportThread, intent.getStringExtra(KEY_AUD_DEF_JSON));
        ExportVideoHandlerThread.setMovDefJson(exportThread, intent.getStringExtra(KEY_MOV_DEF_JSON));
        ExportVideoHandlerThread.setFrameDefJson(exportThread, intent.getStringExtra(KEY_FRAME_DEF_JSON));
        ExportVideoHandlerThread.setBackgroundDefJson(exportThread, intent.getStringExtra(KEY_BACKGROUND_DEF_JSON));
        ExportVideoHandlerThread.setStickerDefJson(exportThread, intent.getStringExtra(KEY_STICKER_DEF_JSON));
        ExportVideoHandlerThread.setAudioBitrate(exportThread, intent.getIntExtra(KEY_AUDIO_BITRATE, 128000));
        ExportVideoHandlerThread.setAudioSamplerate(exportThread, intent.getIntExtra(KEY_AUDIO_SAMPLERATE, 44100));
        ExportVideoHandlerThread.setVideoBitrate(exportThread, intent.getIntExtra(KEY_VIDEO_BITRATE, 5000000));
        ExportVideoHandlerThread.setVideoFps(exportThread, intent.getIntExtra(KEY_VIDEO_FPS, 30));
        appNotiText = intent.getStringExtra(KEY_APP_NOTI_TEXT);
        appNotiTitle = intent.getStringExtra(KEY_APP_NOTI_TITLE);
        // Width and height fall back to 720 each, which overrides the thread's 1024 default.
        int videoWidth = intent.getIntExtra(KEY_VIDEO_WIDTH, 720);
        int videoHeight = intent.getIntExtra(KEY_VIDEO_HEIGHT, 720);
        exportThread.setVideoWidth(videoWidth);
        exportThread.setVideoHeight(videoHeight);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing action does nothing; START_NOT_STICKY keeps the system from
        // recreating the service with a null intent after it is killed.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_START_ENCODE: {
                    // A previous export that finished or was stopped has quit this thread, so a
                    // new one is created when the service is still alive.
                    if (!exportThread.isAlive()) {
                        startExportThread();
                    }
                    startEncoder(intent);
                    initNotify();
                    // Posted last, so the fields startEncoder set and the notification are ready
                    // before the export thread reads them.
                    exportThread.getHandler().sendMessageOnStart();
                    break;
                }
                case ACTION_STOP_ENCODE: {
                    // Sends the stop message through the export thread's handler; it does not
                    // touch the native muxer directly.
                    if (exportThread != null) {
                        exportThread.getHandler().sendMessageOnFinished();
                    }
                    break;
                }
            }
        }
        return START_NOT_STICKY;
    }
}

/*
 * Wraps a native media renderer handle and exposes Java calls that set inputs (images, audio,
 * movie, stickers, backgrounds, static frames), drive preview playback and scene editing, and
 * export a video. Most instance methods forward to a private native method, passing the handle
 * made by createNativeMediaRender, so that method must run first, and destroyMediaRender ends the
 * handle's use. The public on... methods pass events on to an optional IDWNativeCallback, and
 * getStickerDraw asks an optional sticker callback for a bitmap. Java-side state decides which
 * native init path runs, whether a seek goes through and what extra time onDraw sends. That state
 * is the lifecycle State, the play flag, the edit-scene flag, the size and the extra time.
 */
package dw.nativemedia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import dw.nativemedia.util.StickerSingleton;

import java.util.Locale;

public class DWNativeMediaMuxer {
    /**
     * Renderer instance handed to nativeInitMediaRenderFromInstance; it is only used on the
     * edit-scene preview path and is set through setmRendererInstance.
     */
    private long mRendererInstance = 0;
    private static String TAG = "xxxMediaMuxerxxx";
    /**
     * Handle returned by nativeCreateMediaRender and passed as the first argument of each native
     * instance call; it stays 0 until createNativeMediaRender runs.
     */
    private long mMediaRender;
    /**
     * Set true by onStickerReady, by onSurfaceReady (except during glitch editing) and by
     * setPlaying; onTogglePlaynPause reports the current value rather than flipping it.
     */
    private boolean isPlaying = false;

    public DWNativeMediaMuxer() {
        // Field initializers run before this body, so mState is still NONE here and setState logs
        // the change from NONE to ON_CREATED.
        setState(State.ON_CREATED);
    }

    /**
     * Selects between the two preview init paths in initMediaRender.
     */
    private boolean editScene = false;

    public boolean isEditScene() {
        return editScene;
    }

    public void setEditScene(boolean value) {
        editScene = value;
        // The native side is told first. Entering edit-scene mode also clears the native sticker
        // flag, while leaving the mode keeps that flag as it was.
        nativeSetEditScene(mMediaRender, editScene);
        if (editScene) {
            setHasSticker(false);
        }
    }

    private State mState = State.NONE;

    private int width = 0;
    private int height = 0;
    /**
     * Stays -1 until setStartScene is called, and is forwarded only on the edit-scene preview
     * path.
     */
    private int startScene = -1;

    /**
     * Ordered lifecycle codes. onToggleSeek compares their int values, so the order matters: a
     * seek passes only from ON_RUNNING (3) upward.
     */
    public enum State {
        NONE(-1), ON_CREATED(0),
        ON_STARTED(1),
        ON_RESUME(2),
        ON_RUNNING(3),
        ON_PAUSE(4),
        ON_STOP(5),
        ON_DESTROYED(6);

        public final int value;

        private State(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes compared against the int from nativeGetStatus; onSurfaceReady checks for
     * MSG_EDIT_GLITCH (14).
     */
    public enum NativeStatus {
        MSG_NONE(0),
        MSG_WINDOW_SET(1),
        MSG_RENDER_LOOP_EXIT(2),
        MSG_RENDER_LOOP_PAUSE(3),
        MSG_TOGGLE_MOV(4),
        MSG_UPDATE_INPUT(5),
        MSG_UPDATE_RATIO(6),
        MSG_UPDATE_STICKER(7),
        MSG_UPDATE_EDIT_SCENE(8),
        MSG_UPDATE_IMG(9),
        MSG_SEEK(10),
        MSG_CANCEL_EDIT_SCENE(11),
        MSG_APPLY_EDIT_SCENE(12),
        MSG_EDIT_BACKGROUND(13),
        MSG_EDIT_GLITCH(14),
        MSG_EDIT_STATIC_FRAME(15);

        public final int value;

        private NativeStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;

        }
    }

    /**
     * Records whether the last path given to onMovFrame was non-empty.
     */
    private boolean hasMov = false;

    public boolean hasMov() {
        return hasMov;
    }

    public int getNativeStatus() {
        return nativeGetStatus(mMediaRender);
    }

    public void onTogglePlaynPause() {
        // The native side and the callback get the same current flag, so the caller sets isPlaying
        // through setPlaying beforehand if the toggle should change it.
        nativeOnTogglePlaynPause(mMediaRender, isPlaying);
        onPlayAndPauseMediaPlayer(isPlaying);
    }

    public void onMovFrame(final String path) {
        // An empty path marks that there is no movie; a null path throws NullPointerException
        // here, before the native call.
        if (path.isEmpty()) {
            hasMov = false;
        } else {
            hasMov = true;
        }
        nativeOnMovFrame(mMediaRender, path);
    }

    //Native Method
    private native void nativeOnMovFrame(long mMediaRender, final String path);

    private native long nativeCreateMediaRender();

    public static native void nativeVerifyApp(Activity context);

    private native void nativeDestroyMediaRender(long nativeMediaRender);

    private native void nativeCreateCallbacks(long nativeMediaRender);

    private native void nativeInitMediaRender(long nativeMediaRender, int width, int height, boolean isExport);

    private native void nativeInitMediaRenderFromInstance(long nativeMediaRender, int width, int height, boolean isExport,
                                                          int startScene, long newInstance);

    private native boolean nativeApplyEditScene(long nativeMediaRender, int index, String json, String cancelTransJson);

    private native void nativeOnTogglePlaynPause(long nativeMediaRender, boolean status);

    private native void nativeOnToggleSeek(long nativeMediaRender, float timestamp);

    private native int nativeGetStatus(long nativeMediaRender);

    private native void nativeSetEditScene(long nativeMediaRender, boolean editScene);

    public float getCurrentTimeStampPreview() {
        return nativeGetCurrentTimeStampPreview(mMediaRender);
    }

    private native float nativeGetCurrentTimeStampPreview(long nativeMediaRender);

    private native void nativeDestroySurface(long nativeMediaRender);

    private native void nativeDestroyDataBuffer(long nativeMediaRender);

    private native void nativeDestroyStickerBuffer(long nativeMediaRender);

    private native void nativeExportVideo(long nativeMediaRender, String destionPath);

    private native boolean nativeCancelExport(long nativeMediaRender);

    private native void nativeSetupWindowRenderer(long nativeMediaRender);

    private native boolean nativeOnDraw(long mNativeMediaBuffer, long extraNanoseconts);

    //Image Input
    private native void nativeSetImageInput(long mNativeMediaBuffer, String stringDef, String mImageInputURI);

    private native void nativeUpdateDataInputDef(long mMediaRender, String stringDef, String mImageInputURI, int inputType);

    private native void nativeSetImgForTile(long mMediaRender, int seneIndex, int tileIndex, String movePath);

    private native void nativeSetDurationForTile(long mMediaRender, int sceneIndex, int index, float duration);

    private native void nativeSetTransForTile(long mMediaRender, int sceneIndex, int index, int transIndex);

    private native long nativeSetDurationForScene(long mMediaRender, int sceneIndex, long duration);

    private native void nativeSetStyleForScene(long mMediaRender, String sceneId, String scriptDef, int sceneIndex);

    private native void nativeSetTransForScene(long mMediaRender, int sceneIndex, int index);

    public static native int nativeRandomTransIndex(int sceneIndex, int exceptTransIndex);

    private native void nativeCancelSetTransForScene(long mMediaRender, int sceneIndex, String cancelTransJson);

    private native void nativeAddSticker(long mMediaRender, String stickerDef);

    private native void nativeSeekToSceneIndx(long mMediaRender, int sceneIndex);

    private native void nativeSetHasSticker(long mMediaRender, boolean hasSticker);

    private native String nativeGetStickerDefJson(long mMediaRender);

    private native void nativeRemoveSticker(long mMediaRender, String stickerId);

    private native void nativeAddGlitchEff(long mMediaRender, String glitchName);

    private native void nativeRemoveGlitchEffById(long mMediaRender, long id);

    private native void nativeChangeBackground(long mMediaRender, String backgroundId);

    private native void nativeChangeBackgroundByBitmap(long mMediaRender, Bitmap mBitmap);

    private native void nativeSetBackgroundDefJson(long mMediaRender, String backgroundDefPath);

    private native void nativeSetStaticFrameDefJson(long mMediaRender, String staticFrameDefPath);

    private native String nativeGetImgDefJson(long mMediaRender);

    private native String nativeGetWinDefJson(long mMediaRender);

    //Audio Input
    private native void nativeSetAudInput(long mMediaRender, String audioPath);

    //Mov input
    private native void nativeSetMovInput(long mMediaRender, String movPath);


    //Sticker input
    private native void nativeSetStickerInput(long mMediaRender, String stickerPath);

    //Output Setting
    private native void nativeSetOutputFileName(long mMediaRender, String fileName);

    private native void nativeSetAudBitRate(long mMediaRender, int audBitRate);

    private native void nativeSetAudSampleRate(long mMediaRender, int audSampleRate);

    private native void nativeSetVidFPS(long mMediaRender, int fps);

    private native void nativeSetVidBitRate(long mMediaRender, int vidBitRate);

    public static native void nativeCreateImageDecoder();

    public static int randomTransIndex(int sceneIndex, int exceptTransIndex) {
        return nativeRandomTransIndex(sceneIndex, exceptTransIndex);
    }

    /**
     * Loads the shared C++ runtime first and then the renderer library. If a lookup by name fails,
     * it prints the stack trace and loads the .so from a fixed path under the app's data
     * directory. If that load also fails, the error leaves this method, and from the static
     * initializer it surfaces as ExceptionInInitializerError.
     */
    public static void loadNativeLib() {
        try {
            System.loadLibrary("c++_shared");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            //fall back to the library in the app's data directory
            System.load(String.format(Locale.US, "/data/data/%s/lib/libc++_shared.so", "org.example.mediaeditor"));
        }

        try {
            System.loadLibrary("MediaRenderer");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            //fall back to the library in the app's data directory
            System.load(String.format(Locale.US, "/data/data/%s/lib/libMediaRenderer.so", "org.example.mediaeditor"));
        }
    }


    static {
        // Runs once when the class is initialized, so the libraries are in place before any native
        // method is called.
        loadNativeLib();
    }

    //Audio input
    public void setAudInput(String audioPath) {
        nativeSetAudInput(mMediaRender, audioPath);
    }

    //Mov input
    public void setMovInput(String movPath) {
        nativeSetMovInput(mMediaRender, movPath);
    }

    /**
     * Passes the event on only when a callback is registered; otherwise it is dropped.
     */
    public void onEditSceneDone(int scene) {
        if (inativeCb != null) {
            inativeCb.onEditSceneDone(scene);
        }
    }

    public void onExportProgressReport(final int processValue) {
        // The value is logged as a percentage even when no callback is registered.
        Log.d(TAG, "exporting: " + processValue + "%");
        if (inativeCb != null) {
            inativeCb.onExportProgressReport(processValue);
        }
    }

    //Sticker Input
    public void setStickerInput(String stickerPath) {
        nativeSetStickerInput(mMediaRender, stickerPath);
    }

    //Output Setting
    public void setOutputFileName(String fileName) {
        nativeSetOutputFileName(mMediaRender, fileName);
    }

    public void setAudBitRate(int bitRate) {
        nativeSetAudBitRate(mMediaRender, bitRate);
    }

    public void setAudSampleRate(int sampleRate) {
        nativeSetAudSampleRate(mMediaRender, sampleRate);
    }

    public void setVidBitRate(int videoBitRate) {
        nativeSetVidBitRate(mMediaRender, videoBitRate);
    }

    public void setVidFPS(int fps) {
        nativeSetVidFPS(mMediaRender, fps);
    }

    //Export video
    private void exportVideo(final String destionFileName) {
        nativeExportVideo(mMediaRender, destionFileName);
    }

    public boolean cancelExportVideo() {
        return nativeCancelExport(mMediaRender);
    }

    /**
     * Receiver for renderer events; while it is null, each relay method does nothing.
     */
    private IDWNativeCallback inativeCb = null;

    public interface IDWNativeCallback {
        void onEditSceneDone(int scene);

        void onExportProgressReport(final int processValue);

        void onStickerReady(DWNativeMediaMuxer mediaMuxer, float t);

        void onPlayAndPauseMediaPlayer(boolean isRunning);

        int onDataBufferReady(DWNativeMediaMuxer mediaMuxer);

        void onPreviewProgressReport(float runnintimeSeconds, int currentFrame);

        void onInitDataBuffer();
    }

    public void setNativeCallback(IDWNativeCallback cb) {
        inativeCb = cb;
    }

    //stickerBackgroundCb
    private IDWNativeStickerCallback getStickerDrawCb = null;

    public interface IDWNativeStickerCallback {
        Bitmap onGetStickerDraw(float currentRunnintime);
    }

    public void setGetStickerDrawCb(IDWNativeStickerCallback stickerCb) {
        getStickerDrawCb = stickerCb;

    }

    /**
     * Returns null when no sticker callback is registered, so the caller must cope with a null
     * bitmap.
     */
    public Bitmap getStickerDraw(float currentRunnintime) {
        if (null != getStickerDrawCb) {
            return getStickerDrawCb.onGetStickerDraw(currentRunnintime);
        }
        return null;
    }

    public void onStickerReady(float currentTime) {
        // Marked as playing before the callback runs, so isPlaying() already reads true inside
        // onStickerReady handlers.
        isPlaying = true;
        if (inativeCb != null) {
            inativeCb.onStickerReady(this, currentTime);
        }
    }

    /**
     * Only read and written through isExport/setExport; initMediaRender takes its own isExport
     * argument instead.
     */
    private boolean isExport = false;

    /**
     * Export always uses the plain native init, and so does preview unless editScene is on. In
     * edit-scene preview the renderer starts from startScene and mRendererInstance, so set those
     * first. Width and height go only to the native call and the fields keep their values.
     * onInitDataBuffer fires after whichever init ran.
     */
    public void initMediaRender(int width, int height, boolean isExport) {
        if (isExport) {
            nativeInitMediaRender(mMediaRender, width, height, isExport);
        } else {
            //Preview
            if (!editScene) {
                //Preview not editScene
                nativeInitMediaRender(mMediaRender, width, height, isExport);
            } else {
                //Preview editScene
                nativeInitMediaRenderFromInstance(mMediaRender, width, height, isExport, startScene, mRendererInstance);
            }
        }

        if (null != inativeCb) {
            inativeCb.onInitDataBuffer();
        }
    }

    public void onPlayAndPauseMediaPlayer(boolean isRunning) {
        if (inativeCb != null) {
            inativeCb.onPlayAndPauseMediaPlayer(isRunning);
        }
    }

    private boolean destroyNativeMediaMuxer = false;

    public boolean isDestroyNativeMediaMuxer() {
        return destroyNativeMediaMuxer;
    }

    public void setDestroyNativeMediaMuxer(boolean destroyNativeMediaMuxer) {
        this.destroyNativeMediaMuxer = destroyNativeMediaMuxer;
    }

    private boolean frameAvailable = false;

    public boolean isFrameAvailable() {
        return frameAvailable;
    }

    public void setFrameAvailable(boolean frameAvailable) {
        Log.d(TAG, "setFrameAvailable " + frameAvailable);
        this.frameAvailable = frameAvailable;
    }

    /**
     * Example: if the status is 14 (MSG_EDIT_GLITCH), isPlaying stays as it was, and any other
     * status sets it true. The frame flag is then set and the extra time reset to 0, so the next
     * onDraw has no offset. The callback's onDataBufferReady result is returned, or 1 without a
     * callback.
     */
    public int onSurfaceReady() {
        int nativeStatus = getNativeStatus();
        if (nativeStatus != DWNativeMediaMuxer.NativeStatus.MSG_EDIT_GLITCH.getValue()) {
            isPlaying = true;
        }
        setFrameAvailable(true);
        setExtraTimeMiliseconds(0);
        if (inativeCb != null) {
            return inativeCb.onDataBufferReady(this);
        }
        return 1;
    }

    /**
     * Forwards the two audio settings and then the two video settings; each is a separate native
     * call.
     */
    public void configOutputInfo(int audBitRate, int audSampleRate, int vidBitRate, int vidFPS) {
        setAudBitRate(audBitRate);
        setAudSampleRate(audSampleRate);
        setVidBitRate(vidBitRate);
        setVidFPS(vidFPS);
    }

    public void onPreviewProgressReport(float runningTime, int currentFrame) {
        if (inativeCb != null) {
            inativeCb.onPreviewProgressReport(runningTime, currentFrame);
        }
    }

    /**
     * Clears the extra time that onDraw sends, so drawing resumes without an offset; onPause has
     * no effect.
     */
    public void onResume() {
        setExtraTimeMiliseconds(0);
    }

    public void onPause() {

    }

    /**
     * Resolves to the eleven-argument overload with null movie and sticker paths, so no movie,
     * sticker or static frame input is set.
     */
    public void exportVideoWithAudio(final String destionFileName, final String imgDef, final String imageInput,
                                     String audioPath,
                                     int audBitRate,
                                     int audSampleRate,
                                     int vidBitRate,
                                     int vidFPS, String backgroundDef) {
        exportVideo(destionFileName, imgDef, imageInput, audioPath, null, null, audBitRate, audSampleRate, vidBitRate, vidFPS, backgroundDef);
    }

    /**
     * The image input is always set, and audio, movie, background, sticker and static frame are
     * each set only when non-null. Inputs go in before initMediaRender, which runs with export
     * true and the stored width and height. Output settings follow the init, and the export starts
     * last. createNativeMediaRender zeroes the size, so setWidth and setHeight must be called
     * after it.
     */
    public void exportVideo(final String destionFileName, final String imgDef, final String imageInput,
                                     String audioPath, String movPath, String stickerPath,
                                     int audBitRate,
                                     int audSampleRate,
                                     int vidBitRate,
                                     int vidFPS, String backgroundDef,String staticFrameDef) {
        setImageInput(imgDef, imageInput);
        if (null != audioPath) {
            setAudInput(audioPath);
        }

        if (null != movPath) {
            setMovInput(movPath);
        }
        if(null != backgroundDef){
            setBackgroundInput(backgroundDef);
        }

        if(null != stickerPath){
            setStickerInput(stickerPath);
        }

        if(null != staticFrameDef){
            setStaticFrameInput(staticFrameDef);
        }

        initMediaRender(getWidth(), getHeight(), true);
        configOutputInfo(audBitRate, audSampleRate, vidBitRate, vidFPS);
        exportVideo(destionFileName);
    }

    /**
     * Resolves to the last overload, which adds a null audio path, so only the image, background
     * and output settings apply.
     */
    public void exportVideo(final String destionFileName, final String imgDef, final String imageInput,
                                     int audBitRate,
                                     int audSampleRate,
                                     int vidBitRate,
                                     int vidFPS, String backgroundDef) {
        exportVideo(destionFileName, imgDef, imageInput, null, null,audBitRate, audSampleRate, vidBitRate, vidFPS, backgroundDef);
    }

    public void changeBackground(String backgroundId) {
        nativeChangeBackground(mMediaRender, backgroundId);
    }

    public void changeBackground(Bitmap bitmap) {
        nativeChangeBackgroundByBitmap(mMediaRender, bitmap);
    }

    public void addEffect(String gltichName) {
        nativeAddGlitchEff(mMediaRender, gltichName);
    }

    public void removeEffectById(long id) {
        nativeRemoveGlitchEffById(mMediaRender, id);
    }

    public void removeSticker(final String stickerId) {
        nativeRemoveSticker(mMediaRender, stickerId);
    }

    /**
     * True from construction until destroyMediaRender, which leaves the state at NONE.
     */
    public boolean isInit() {
        return mState != State.NONE && mState != State.ON_DESTROYED;
    }

    //set image
    public void setImageInput(String StringDef, String mImageInputURI) {
        nativeSetImageInput(mMediaRender, StringDef, mImageInputURI);
    }

    public void setBackgroundInput(String bgDefJsonPath) {
        nativeSetBackgroundDefJson(mMediaRender, bgDefJsonPath);
    }

    private void setStaticFrameInput(String staticFrameDefJsonPath) {
        nativeSetStaticFrameDefJson(mMediaRender, staticFrameDefJsonPath);
    }

    public void updateDataInputDef(String stringDef, String originStringDef, int origindStringLength) {
        nativeUpdateDataInputDef(mMediaRender, stringDef, originStringDef, origindStringLength);
    }

    public void setImgForTile(int seneIndex, int tileIndex, String imagePath) {
        nativeSetImgForTile(mMediaRender, seneIndex, tileIndex, imagePath);
    }

    public void setDurationForTile(int sceneIndex, int tileIndex, float duration) {
        nativeSetDurationForTile(mMediaRender, sceneIndex, tileIndex, duration);
    }

    public void setTransForTile(int sceneIndex, int tileIndex, int duration) {
        nativeSetTransForTile(mMediaRender, sceneIndex, tileIndex, duration);
    }

    //EditScene
    public long setDurationForScene(int scene, long newDuration) {
        // Returns the long that the native call yields for the scene.
        return nativeSetDurationForScene(mMediaRender, scene, newDuration);
    }

    public void setStyleForScene(String scriptDef, String sceneID, int sceneIndex) {
        nativeSetStyleForScene(mMediaRender, scriptDef, sceneID, sceneIndex);
    }

    public void setTransForScene(int transIndex, int sceneIndex) {
        nativeSetTransForScene(mMediaRender, transIndex, sceneIndex);
    }

    public void cancelSetTransForScene(int transIndex, String transScript) {
        nativeCancelSetTransForScene(mMediaRender, transIndex, transScript);
    }

    /**
     * ox goes to the native index, oy to its json and transJson to its cancel JSON; the native
     * boolean is returned as is.
     */
    public boolean applyEditScene(int ox, String oy, String transJson) {
        return nativeApplyEditScene(mMediaRender, ox, oy, transJson);
    }

    public void seekToSceneIndx(int sceneIndex) {
        nativeSeekToSceneIndx(mMediaRender, sceneIndex);
    }

    public void setHasSticker(boolean hasSticker) {
        nativeSetHasSticker(mMediaRender, hasSticker);
    }

    public String getImgDefJson() {
        return nativeGetImgDefJson(mMediaRender);
    }

    public String getWinDefJson() {
        return nativeGetWinDefJson(mMediaRender);
    }

    public String getStickerDefJson() {
        return nativeGetStickerDefJson(mMediaRender);
    }

    /**
     * Zeroes the stored size and registers the native callbacks against the newly created handle,
     * which must exist before the callbacks can be bound.
     */
    public void createNativeMediaRender() {
        mMediaRender = nativeCreateMediaRender();
        width = height = 0;
        nativeCreateCallbacks(mMediaRender);
    }

    public void destroyMediaRender() {

        // Frees the data buffer and then the surface, clears the shared sticker singleton, and
        // only then destroys the renderer that still owns the handle.
        destroyDataBuffer();
        destroySurface();
        StickerSingleton.getInstance().clear();
        nativeDestroyMediaRender(mMediaRender);
        // Assigned directly rather than through setState, so nothing is logged; the state ends at
        // NONE, and isInit() then returns false.
        mState = State.ON_DESTROYED;
        mState = State.NONE;
    }

    public void addSticker(String stickerDef) {
        nativeAddSticker(mMediaRender, stickerDef);
    }

    public void destroyStickerBuffer() {
        nativeDestroyStickerBuffer(mMediaRender);
    }

    public void destroyDataBuffer() {
        nativeDestroyDataBuffer(mMediaRender);
    }

    public void destroySurface() {
        nativeDestroySurface(mMediaRender);
    }

    public void setupWindowRenderer() {
        nativeSetupWindowRenderer(mMediaRender);
    }

    public boolean onDraw() {
        // Each frame passes the current extra time as the second argument and returns the native
        // result unchanged.
        return nativeOnDraw(mMediaRender, extraTimeMiliseconds);
    }

    public long getmMediaRender() {
        return mMediaRender;
    }

    public State getState() {
        return mState;
    }

    public int getWidth() {
        return width;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setState(State state) {
        // Only an actual change is logged and stored; setting the same state again does nothing.
        if (this.mState != state) {
            Log.d(TAG, "old state = " + mState + ", newState = " + state);
            this.mState = state;
        }
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isExport() {
        return isExport;
    }

    public void setExport(boolean export) {
        isExport = export;
    }

    public int getStartScene() {
        return startScene;
    }

    public void setStartScene(int startScene) {
        this.startScene = startScene;
        Log.d(TAG, "start Scene: " + startScene);
    }

    public void setmRendererInstance(long mRendererInstance) {
        this.mRendererInstance = mRendererInstance;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    //EXPORT EXTRA TIME
    private long extraTimeMiliseconds = 0;

    /**
     * This value reaches native code only through onDraw; onSurfaceReady and onResume reset it to
     * 0.
     */
    public void setExtraTimeMiliseconds(long extraTimeMiliseconds) {
        this.extraTimeMiliseconds = extraTimeMiliseconds;
    }

    public void onToggleSeek(float currentTime) {
        // Example: ON_RESUME (2) is below 3, so the seek is dropped, while ON_PAUSE (4) passes;
        // NONE (-1) is dropped as well.
        if(mState.getValue() < State.ON_RUNNING.getValue()){
            return;
        }
        nativeOnToggleSeek(this.mMediaRender, currentTime);
    }

    /**
     * Same flow as the twelve-argument overload but with no static frame input; optional inputs
     * are skipped when null, and init, output settings and export follow in that order.
     */
    public void exportVideo(String outputPath,String imgInputPath,String imgInputDefPath, String audioInputPath, String movInputPath
            ,String stickerInputPath,int audioBitRate,int audioSampleRate,int videoBitRate,int videoFps,String backgroundDef) {
        setImageInput(imgInputPath, imgInputDefPath);
        if (null != audioInputPath) {
            setAudInput(audioInputPath);
        }

        if (null != movInputPath) {
            setMovInput(movInputPath);
        }

        if(null != backgroundDef){
            setBackgroundInput(backgroundDef);
        }

        if(null != stickerInputPath){
            setStickerInput(stickerInputPath);
        }
        initMediaRender(getWidth(), getHeight(), true);
        configOutputInfo(audioBitRate, audioSampleRate, videoBitRate, videoFps);
        exportVideo(outputPath);
    }

    public void exportVideo(String outputPath,String imgInputPath,String imgInputDefPath, String movInputPath
            ,String stickerInputPath,int audioBitRate,int audioSampleRate,int videoBitRate,int videoFps,String backgroundDef) {

        // Supplies a null audio path, so setAudInput is skipped in the overload it calls.
        exportVideo(outputPath, imgInputPath, imgInputDefPath, null, movInputPath,stickerInputPath,
                audioBitRate, audioSampleRate, videoBitRate, videoFps, backgroundDef);
    }
}

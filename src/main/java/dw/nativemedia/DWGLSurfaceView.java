/*
 * Hosts an OpenGL ES 2 view whose nested renderer drives a DWNativeMediaMuxer on the GL thread.
 * The constructors fix the context version and pause behaviour before any renderer is set.
 * setRenderer must receive a DWRenderer, which the view keeps for teardown. Once a surface exists,
 * rendering runs continuously: the renderer initialises the muxer with the surface size until the
 * muxer's state reaches ON_RESUME, then each pass draws only when the muxer reports a frame
 * available. When the surface goes away, a queued GL-thread event destroys the muxer's render side
 * if the muxer was flagged for it.
 */
package dw.nativemedia;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class DWGLSurfaceView extends GLSurfaceView {
    private static final String TAG = "DWGLSurfaceView";

    public EGLConfig eglConfig;
    public EGLDisplay eglDisplay;
    public EGLSurface eglSurface;
    private boolean surfaceChangeState = false;
    private DWRenderer mRender;

    public DWGLSurfaceView(Context context) {
        super(context);
        initViews();
    }

    public DWGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Requests an ES 2.0 context; this has to happen before setRenderer, because GLSurfaceView
        // throws IllegalStateException if it is called once a renderer is set.
        setEGLContextClientVersion(2);
        // Keeps the EGL context across pause and resume where the device allows it, so GL objects
        // created in it need not be rebuilt.
        setPreserveEGLContextOnPause(true);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        // The cast throws ClassCastException for any other Renderer type; surfaceDestroyed later
        // reaches the muxer through this stored reference.
        mRender = (DWRenderer) renderer;
        // Hands over the reference the field holds right now; assigning eglSurface afterwards does
        // not change what the renderer holds.
        mRender.setEglSurface(getEglSurface());
        super.setRenderer(renderer);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        // Switches to continuous rendering each time a surface appears, so onDrawFrame keeps
        // polling the muxer instead of waiting for requestRender.
        setRenderMode(RENDERMODE_CONTINUOUSLY);

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Runs the teardown on the GL thread, where the renderer's GL calls happen, and only when
        // the muxer is flagged; clearing the flag afterwards makes it run once per request.
        queueEvent(() -> {
            if (DWRenderer.getMuxer(mRender).isDestroyNativeMediaMuxer()) {
                DWRenderer.getMuxer(mRender).destroyMediaRender();
                DWRenderer.getMuxer(mRender).setDestroyNativeMediaMuxer(false);
            }
        });
        super.surfaceDestroyed(holder);
        Log.d(TAG, "surfaceDestroyed");
    }

    public static String getLogTag() {
        return TAG;
    }

    public EGLSurface getEglSurface() {
        return eglSurface;
    }

    public boolean isSurfaceChange() {
        return surfaceChangeState;
    }

    public void setSurfaceChangeState(boolean surfaceChangeState) {
        this.surfaceChangeState = surfaceChangeState;
    }


    /**
     * Renderer that forwards surface size and frame drawing to the muxer; the final muxer object
     * is also the monitor held in onDrawFrame.
     */
    public static class DWRenderer implements Renderer {
        public EGLSurface eglSurface;

        /**
         * Fps counters, touched only when SHOW_FPS is true; a startTime of 0 marks a one-second
         * window that has not started yet.
         */
        public long startTime = 0;
        public long endTime = 0;
        public int fpsCnt = 0;

        private int cnt = 0;
        private final DWNativeMediaMuxer nativeMediaMuxer;
        /**
         * Static and false, so the fps branches in onDrawFrame are skipped unless this value is
         * changed.
         */
        private static boolean SHOW_FPS = false;

        public DWRenderer(DWNativeMediaMuxer nativeMediaMuxer) {
            this.nativeMediaMuxer = nativeMediaMuxer;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Log.d(getLogTag(), "onSurfaceCreated = " + hashCode());
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            cnt++;
            // Initialises the native renderer only while the state is below ON_RESUME, so later
            // size changes keep the first size. Example: a first call at 1080x1920 initialises and
            // sets ON_RESUME, and a following 1920x1080 call skips this block.
            if (nativeMediaMuxer.getState().getValue() < DWNativeMediaMuxer.State.ON_RESUME.getValue()) {
                nativeMediaMuxer.setExport(false);
                // The size is stored on the muxer first and then read back as the arguments to
                // initMediaRender.
                nativeMediaMuxer.setHeight(height);
                nativeMediaMuxer.setWidth(width);
                nativeMediaMuxer.initMediaRender(nativeMediaMuxer.getWidth(), nativeMediaMuxer.getHeight(), false);
                nativeMediaMuxer.setState(DWNativeMediaMuxer.State.ON_RESUME);
            }

            // Clears once per surface change; the clear colour is set after glClear, so it only
            // applies to later clears.
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Holds the muxer's monitor for the whole pass, so the availability check and onDraw
            // do not interleave with other code synchronised on the same object.
            synchronized (nativeMediaMuxer) {
                // With no frame available, the pass draws nothing; in continuous mode the check
                // simply repeats on the next pass.
                if (!nativeMediaMuxer.isFrameAvailable()) {
                    return;
                }

                if (SHOW_FPS && startTime == 0)
                    startTime = System.currentTimeMillis();

                // If onDraw returns false, the frame flag is cleared and later passes skip until
                // it is set again; if it returns true, the state becomes ON_RUNNING and the flag
                // stays set, so the next pass draws again.
                if (!nativeMediaMuxer.onDraw())
                    nativeMediaMuxer.setFrameAvailable(false);
                else
                    nativeMediaMuxer.setState(DWNativeMediaMuxer.State.ON_RUNNING);

                if (SHOW_FPS) {
                    fpsCnt++;
                    endTime = System.currentTimeMillis();
                    // Logs the passes that got past the availability check in each window of at
                    // least 1000 ms, then resets; for example, 58 draws over 1003 ms logs 58.
                    if (endTime - startTime >= 1000) {
                        startTime = 0;
                        Log.d(DWGLSurfaceView.getLogTag(), "real fps: " + fpsCnt);
                        fpsCnt = 0;
                    }
                }
            }
        }

        /**
         * Static accessor for the private muxer, used by the view's surfaceDestroyed event.
         */
        public static DWNativeMediaMuxer getMuxer(DWRenderer nativeRenderer) {
            return nativeRenderer.nativeMediaMuxer;
        }

        public void setEglSurface(EGLSurface eglSurface) {
            this.eglSurface = eglSurface;
        }
    }

    public class DWConfigChooser implements EGLConfigChooser {
        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

            // RGB888 ES2 config with a 16-bit depth buffer and 4x multisampling
            int[] attribs = new int[]{
                    EGL10.EGL_LEVEL, 0,
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER,
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_SAMPLE_BUFFERS, 1,
                    EGL10.EGL_SAMPLES, 4,
                    EGL10.EGL_NONE
            };

            EGLConfig[] configs = new EGLConfig[1];
            int[] nConfigs = new int[1];

            // Asks for at most one config; nConfigs[0] receives how many were written, so 0 means
            // nothing matched and null is returned.
            egl.eglChooseConfig(display, attribs, configs, 1, nConfigs);

            if (nConfigs[0] == 0)
                return null;

            return configs[0];
        }
    }
}

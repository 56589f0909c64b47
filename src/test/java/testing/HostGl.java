package testing;

import android.opengl.GLES20;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implements;

/**
 * GL for tests that look at pixels drawn by GPUImage: the natives of EGL10, GLES20 and GLUtils
 * are bound to this machine's Mesa (src/test/native/host_gl.c). A test class lists both shadows
 * in its config, which calls the bound natives, and calls install() before it draws.
 */
public final class HostGl {
    private HostGl() {
    }

    @Implements(value = GLES20.class, callNativeMethodsByDefault = true)
    public static class Gles20 {
    }

    @Implements(value = GLUtils.class, callNativeMethodsByDefault = true)
    public static class Utils {
    }

    private static native void register(Class<?> eglImpl, Class<?> glImpl, Class<?> gles20, Class<?> glUtils);

    private static native void unregister(Class<?> eglImpl, Class<?> glImpl);

    /** EGL10 is one for the whole JVM (Robolectric leaves javax.* to the parent loader); GLES20 is the sandbox's. */
    private static Class<?> egl(String name) throws ClassNotFoundException {
        return Class.forName("com.google.android.gles_jni." + name, false,
                javax.microedition.khronos.egl.EGL10.class.getClassLoader());
    }

    public static void install() throws ClassNotFoundException {
        System.loadLibrary("HostGl");
        ClassLoader loader = HostGl.class.getClassLoader();
        register(egl("EGLImpl"), egl("GLImpl"), Class.forName("android.opengl.GLES20", false, loader),
                Class.forName("android.opengl.GLUtils", false, loader));
    }

    /** The other tests' sandboxes have no GL: EGL is unbound again. */
    public static void uninstall() throws ClassNotFoundException {
        unregister(egl("EGLImpl"), egl("GLImpl"));
    }
}

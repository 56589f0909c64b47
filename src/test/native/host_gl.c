/*
 * Test helper: the GL part of Android's runtime for the Robolectric host, handed on to this
 * machine's Mesa (EGL on the surfaceless platform, OpenGL ES 2 through llvmpipe). It binds the
 * natives of the EGL10 implementation (com.google.android.gles_jni.EGLImpl and GLImpl), of GLES20
 * and of GLUtils that GPUImage calls to draw off screen, so that a test can look at the pixels
 * of a filter. testing.HostGl registers them.
 */
#include <jni.h>
#include <stdlib.h>
#include <EGL/egl.h>
#include <EGL/eglext.h>
#include <GLES2/gl2.h>

/* ---- EGL10 ---- */

static jlong handle(JNIEnv *env, jobject o, const char *field) {
    if (o == NULL) return 0;
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, c, field, "J");
    return (*env)->GetLongField(env, o, f);
}

#define DPY(o) ((EGLDisplay) (intptr_t) handle(env, o, "mEGLDisplay"))
#define CFG(o) ((EGLConfig) (intptr_t) handle(env, o, "mEGLConfig"))
#define CTX(o) ((EGLContext) (intptr_t) handle(env, o, "mEGLContext"))
#define SURF(o) ((EGLSurface) (intptr_t) handle(env, o, "mEGLSurface"))

static void nothing(JNIEnv *env, jclass c) { }

static jlong eglGetDisplay_(JNIEnv *env, jobject self, jobject nativeDisplay) {
    return (jlong) (intptr_t) eglGetPlatformDisplay(EGL_PLATFORM_SURFACELESS_MESA, EGL_DEFAULT_DISPLAY, NULL);
}

static jboolean eglInitialize_(JNIEnv *env, jobject self, jobject dpy, jintArray version) {
    EGLint v[2];
    jboolean ok = eglInitialize(DPY(dpy), &v[0], &v[1]);
    if (ok && version != NULL) (*env)->SetIntArrayRegion(env, version, 0, 2, v);
    return ok;
}

/* The attributes up to EGL_NONE; a host without windows takes pbuffer as the default surface. */
static EGLint *attributes(JNIEnv *env, jintArray list, int surfaceDefault) {
    jsize n = list == NULL ? 0 : (*env)->GetArrayLength(env, list);
    EGLint *a = calloc(n + 3, sizeof(EGLint));
    if (n > 0) (*env)->GetIntArrayRegion(env, list, 0, n, a);
    int i = 0, named = 0;
    while (i < n && a[i] != EGL_NONE) {
        if (a[i] == EGL_SURFACE_TYPE) named = 1;
        i += 2;
    }
    if (surfaceDefault && !named) {
        a[i++] = EGL_SURFACE_TYPE;
        a[i++] = EGL_PBUFFER_BIT;
    }
    a[i] = EGL_NONE;
    return a;
}

static jboolean eglChooseConfig_(JNIEnv *env, jobject self, jobject dpy, jintArray list,
                                 jobjectArray configs, jint size, jintArray count) {
    EGLint *a = attributes(env, list, 1);
    EGLConfig *found = configs == NULL ? NULL : calloc(size, sizeof(EGLConfig));
    EGLint n = 0;
    jboolean ok = eglChooseConfig(DPY(dpy), a, found, configs == NULL ? 0 : size, &n);
    free(a);
    if (ok && found != NULL) {
        jclass impl = (*env)->FindClass(env, "com/google/android/gles_jni/EGLConfigImpl");
        jmethodID make = (*env)->GetMethodID(env, impl, "<init>", "(J)V");
        for (EGLint i = 0; i < n; i++) {
            jobject c = (*env)->NewObject(env, impl, make, (jlong) (intptr_t) found[i]);
            (*env)->SetObjectArrayElement(env, configs, i, c);
        }
    }
    free(found);
    if (ok && count != NULL) (*env)->SetIntArrayRegion(env, count, 0, 1, &n);
    return ok;
}

static jboolean eglGetConfigAttrib_(JNIEnv *env, jobject self, jobject dpy, jobject config,
                                    jint attribute, jintArray value) {
    EGLint v = 0;
    jboolean ok = eglGetConfigAttrib(DPY(dpy), CFG(config), attribute, &v);
    if (ok) (*env)->SetIntArrayRegion(env, value, 0, 1, &v);
    return ok;
}

static jlong eglCreateContext_(JNIEnv *env, jobject self, jobject dpy, jobject config,
                               jobject share, jintArray list) {
    EGLint *a = attributes(env, list, 0);
    EGLContext c = eglCreateContext(DPY(dpy), CFG(config), CTX(share), a);
    free(a);
    return (jlong) (intptr_t) c;
}

static jlong eglCreatePbufferSurface_(JNIEnv *env, jobject self, jobject dpy, jobject config,
                                      jintArray list) {
    EGLint *a = attributes(env, list, 0);
    EGLSurface s = eglCreatePbufferSurface(DPY(dpy), CFG(config), a);
    free(a);
    return (jlong) (intptr_t) s;
}

static jboolean eglMakeCurrent_(JNIEnv *env, jobject self, jobject dpy, jobject draw,
                                jobject read, jobject ctx) {
    return eglMakeCurrent(DPY(dpy), SURF(draw), SURF(read), CTX(ctx));
}

static jboolean eglDestroySurface_(JNIEnv *env, jobject self, jobject dpy, jobject surface) {
    return eglDestroySurface(DPY(dpy), SURF(surface));
}

static jboolean eglDestroyContext_(JNIEnv *env, jobject self, jobject dpy, jobject ctx) {
    return eglDestroyContext(DPY(dpy), CTX(ctx));
}

static jboolean eglTerminate_(JNIEnv *env, jobject self, jobject dpy) {
    return eglTerminate(DPY(dpy));
}

static jint eglGetError_(JNIEnv *env, jobject self) {
    return eglGetError();
}

#define EGLD "Ljavax/microedition/khronos/egl/EGLDisplay;"
#define EGLC "Ljavax/microedition/khronos/egl/EGLConfig;"
#define EGLX "Ljavax/microedition/khronos/egl/EGLContext;"
#define EGLS "Ljavax/microedition/khronos/egl/EGLSurface;"

static const JNINativeMethod egl[] = {
    {"_nativeClassInit", "()V", (void *) nothing},
    {"_eglGetDisplay", "(Ljava/lang/Object;)J", (void *) eglGetDisplay_},
    {"eglInitialize", "(" EGLD "[I)Z", (void *) eglInitialize_},
    {"eglChooseConfig", "(" EGLD "[I[" EGLC "I[I)Z", (void *) eglChooseConfig_},
    {"eglGetConfigAttrib", "(" EGLD EGLC "I[I)Z", (void *) eglGetConfigAttrib_},
    {"_eglCreateContext", "(" EGLD EGLC EGLX "[I)J", (void *) eglCreateContext_},
    {"_eglCreatePbufferSurface", "(" EGLD EGLC "[I)J", (void *) eglCreatePbufferSurface_},
    {"eglMakeCurrent", "(" EGLD EGLS EGLS EGLX ")Z", (void *) eglMakeCurrent_},
    {"eglDestroySurface", "(" EGLD EGLS ")Z", (void *) eglDestroySurface_},
    {"eglDestroyContext", "(" EGLD EGLX ")Z", (void *) eglDestroyContext_},
    {"eglTerminate", "(" EGLD ")Z", (void *) eglTerminate_},
    {"eglGetError", "()I", (void *) eglGetError_},
};

static const JNINativeMethod gl[] = {
    {"_nativeClassInit", "()V", (void *) nothing},
};

/* ---- GLES20 ---- */

/* A buffer's data at its position: a direct buffer's address, or its array held until release. */
typedef struct { jarray array; void *base; } Held;

static void *hold(JNIEnv *env, jobject buffer, Held *h) {
    h->array = NULL;
    h->base = NULL;
    if (buffer == NULL) return NULL;
    jclass nio = (*env)->FindClass(env, "java/nio/Buffer");
    jint position = (*env)->CallIntMethod(env, buffer, (*env)->GetMethodID(env, nio, "position", "()I"));
    int size = 1;
    if ((*env)->IsInstanceOf(env, buffer, (*env)->FindClass(env, "java/nio/FloatBuffer"))
            || (*env)->IsInstanceOf(env, buffer, (*env)->FindClass(env, "java/nio/IntBuffer"))) size = 4;
    else if ((*env)->IsInstanceOf(env, buffer, (*env)->FindClass(env, "java/nio/ShortBuffer"))) size = 2;
    char *address = (*env)->GetDirectBufferAddress(env, buffer);
    if (address != NULL) return address + (size_t) position * size;
    jint offset = (*env)->CallIntMethod(env, buffer, (*env)->GetMethodID(env, nio, "arrayOffset", "()I"));
    h->array = (*env)->CallObjectMethod(env, buffer, (*env)->GetMethodID(env, nio, "array", "()Ljava/lang/Object;"));
    h->base = (*env)->GetPrimitiveArrayCritical(env, h->array, NULL);
    return (char *) h->base + (size_t) (offset + position) * size;
}

static void release(JNIEnv *env, Held *h) {
    if (h->array != NULL) (*env)->ReleasePrimitiveArrayCritical(env, h->array, h->base, JNI_ABORT);
}

static void glActiveTexture_(JNIEnv *env, jclass c, jint t) { glActiveTexture(t); }
static void glAttachShader_(JNIEnv *env, jclass c, jint p, jint s) { glAttachShader(p, s); }
static void glBindFramebuffer_(JNIEnv *env, jclass c, jint t, jint f) { glBindFramebuffer(t, f); }
static void glBindTexture_(JNIEnv *env, jclass c, jint t, jint x) { glBindTexture(t, x); }
static void glClear_(JNIEnv *env, jclass c, jint m) { glClear(m); }
static void glClearColor_(JNIEnv *env, jclass c, jfloat r, jfloat g, jfloat b, jfloat a) { glClearColor(r, g, b, a); }
static void glCompileShader_(JNIEnv *env, jclass c, jint s) { glCompileShader(s); }
static jint glCreateProgram_(JNIEnv *env, jclass c) { return glCreateProgram(); }
static jint glCreateShader_(JNIEnv *env, jclass c, jint t) { return glCreateShader(t); }
static void glDeleteProgram_(JNIEnv *env, jclass c, jint p) { glDeleteProgram(p); }
static void glDeleteShader_(JNIEnv *env, jclass c, jint s) { glDeleteShader(s); }
static void glDisable_(JNIEnv *env, jclass c, jint cap) { glDisable(cap); }
static void glDisableVertexAttribArray_(JNIEnv *env, jclass c, jint i) { glDisableVertexAttribArray(i); }
static void glDrawArrays_(JNIEnv *env, jclass c, jint m, jint f, jint n) { glDrawArrays(m, f, n); }
static void glEnableVertexAttribArray_(JNIEnv *env, jclass c, jint i) { glEnableVertexAttribArray(i); }
static void glFramebufferTexture2D_(JNIEnv *env, jclass c, jint t, jint a, jint tt, jint x, jint l) { glFramebufferTexture2D(t, a, tt, x, l); }
static void glLinkProgram_(JNIEnv *env, jclass c, jint p) { glLinkProgram(p); }
static void glTexParameterf_(JNIEnv *env, jclass c, jint t, jint n, jfloat v) { glTexParameterf(t, n, v); }
static void glTexParameteri_(JNIEnv *env, jclass c, jint t, jint n, jint v) { glTexParameteri(t, n, v); }
static void glUniform1f_(JNIEnv *env, jclass c, jint l, jfloat v) { glUniform1f(l, v); }
static void glUniform1i_(JNIEnv *env, jclass c, jint l, jint v) { glUniform1i(l, v); }
static void glUseProgram_(JNIEnv *env, jclass c, jint p) { glUseProgram(p); }
static void glViewport_(JNIEnv *env, jclass c, jint x, jint y, jint w, jint h) { glViewport(x, y, w, h); }

typedef void (*GenDelete)(GLsizei, GLuint *);

static void names(JNIEnv *env, jint n, jintArray a, jint offset, GenDelete call, int write) {
    GLuint *v = calloc(n, sizeof(GLuint));
    if (!write) (*env)->GetIntArrayRegion(env, a, offset, n, (jint *) v);
    call(n, v);
    if (write) (*env)->SetIntArrayRegion(env, a, offset, n, (jint *) v);
    free(v);
}

static void deleteTextures(GLsizei n, GLuint *v) { glDeleteTextures(n, v); }
static void deleteFramebuffers(GLsizei n, GLuint *v) { glDeleteFramebuffers(n, v); }
static void glGenTextures_(JNIEnv *env, jclass c, jint n, jintArray a, jint o) { names(env, n, a, o, glGenTextures, 1); }
static void glGenFramebuffers_(JNIEnv *env, jclass c, jint n, jintArray a, jint o) { names(env, n, a, o, glGenFramebuffers, 1); }
static void glDeleteTextures_(JNIEnv *env, jclass c, jint n, jintArray a, jint o) { names(env, n, a, o, deleteTextures, 0); }
static void glDeleteFramebuffers_(JNIEnv *env, jclass c, jint n, jintArray a, jint o) { names(env, n, a, o, deleteFramebuffers, 0); }

static void glGetShaderiv_(JNIEnv *env, jclass c, jint s, jint name, jintArray a, jint o) {
    GLint v = 0;
    glGetShaderiv(s, name, &v);
    (*env)->SetIntArrayRegion(env, a, o, 1, &v);
}

static void glGetProgramiv_(JNIEnv *env, jclass c, jint p, jint name, jintArray a, jint o) {
    GLint v = 0;
    glGetProgramiv(p, name, &v);
    (*env)->SetIntArrayRegion(env, a, o, 1, &v);
}

static jstring glGetShaderInfoLog_(JNIEnv *env, jclass c, jint s) {
    char log[4096] = "";
    glGetShaderInfoLog(s, sizeof log, NULL, log);
    return (*env)->NewStringUTF(env, log);
}

static void glShaderSource_(JNIEnv *env, jclass c, jint s, jstring source) {
    const char *text = (*env)->GetStringUTFChars(env, source, NULL);
    glShaderSource(s, 1, &text, NULL);
    (*env)->ReleaseStringUTFChars(env, source, text);
}

static jint location(JNIEnv *env, jint p, jstring name, int attribute) {
    const char *text = (*env)->GetStringUTFChars(env, name, NULL);
    jint l = attribute ? glGetAttribLocation(p, text) : glGetUniformLocation(p, text);
    (*env)->ReleaseStringUTFChars(env, name, text);
    return l;
}

static jint glGetAttribLocation_(JNIEnv *env, jclass c, jint p, jstring n) { return location(env, p, n, 1); }
static jint glGetUniformLocation_(JNIEnv *env, jclass c, jint p, jstring n) { return location(env, p, n, 0); }

static void glTexImage2D_(JNIEnv *env, jclass c, jint target, jint level, jint internal, jint w, jint h,
                          jint border, jint format, jint type, jobject pixels) {
    Held held;
    void *data = hold(env, pixels, &held);
    glTexImage2D(target, level, internal, w, h, border, format, type, data);
    release(env, &held);
}

static void glVertexAttribPointerBounds_(JNIEnv *env, jclass c, jint i, jint size, jint type,
                                         jboolean normalized, jint stride, jobject ptr, jint remaining) {
    Held held;
    void *data = hold(env, ptr, &held);
    glVertexAttribPointer(i, size, type, normalized, stride, data);
    release(env, &held);
}

/* glUniform{1,2,3,4}fv and glUniformMatrix{3,4}fv, from an array or a float buffer. */
static void uniform(int kind, jint l, jint n, const GLfloat *v) {
    switch (kind) {
        case 1: glUniform1fv(l, n, v); break;
        case 2: glUniform2fv(l, n, v); break;
        case 3: glUniform3fv(l, n, v); break;
        case 4: glUniform4fv(l, n, v); break;
        case 33: glUniformMatrix3fv(l, n, GL_FALSE, v); break;
        case 44: glUniformMatrix4fv(l, n, GL_FALSE, v); break;
    }
}

static void fromArray(JNIEnv *env, int kind, jint l, jint n, jfloatArray a, jint o) {
    jfloat *v = (*env)->GetPrimitiveArrayCritical(env, a, NULL);
    uniform(kind, l, n, v + o);
    (*env)->ReleasePrimitiveArrayCritical(env, a, v, JNI_ABORT);
}

static void fromBuffer(JNIEnv *env, int kind, jint l, jint n, jobject b) {
    Held held;
    uniform(kind, l, n, hold(env, b, &held));
    release(env, &held);
}

#define UNIFORM(k) \
    static void glUniform##k##fvA(JNIEnv *env, jclass c, jint l, jint n, jfloatArray a, jint o) { fromArray(env, k, l, n, a, o); } \
    static void glUniform##k##fvB(JNIEnv *env, jclass c, jint l, jint n, jobject b) { fromBuffer(env, k, l, n, b); }
UNIFORM(1) UNIFORM(2) UNIFORM(3) UNIFORM(4)

static void glUniformMatrix3fv_(JNIEnv *env, jclass c, jint l, jint n, jboolean t, jfloatArray a, jint o) { fromArray(env, 33, l, n, a, o); }
static void glUniformMatrix4fv_(JNIEnv *env, jclass c, jint l, jint n, jboolean t, jfloatArray a, jint o) { fromArray(env, 44, l, n, a, o); }

#define B(name) "$$robo$$" name "$nativeBinding"
#define FV(k) \
    {B("glUniform" #k "fv"), "(II[FI)V", (void *) glUniform##k##fvA}, \
    {B("glUniform" #k "fv"), "(IILjava/nio/FloatBuffer;)V", (void *) glUniform##k##fvB}

static const JNINativeMethod gles20[] = {
    {B("_nativeClassInit"), "()V", (void *) nothing},
    {B("glActiveTexture"), "(I)V", (void *) glActiveTexture_},
    {B("glAttachShader"), "(II)V", (void *) glAttachShader_},
    {B("glBindFramebuffer"), "(II)V", (void *) glBindFramebuffer_},
    {B("glBindTexture"), "(II)V", (void *) glBindTexture_},
    {B("glClear"), "(I)V", (void *) glClear_},
    {B("glClearColor"), "(FFFF)V", (void *) glClearColor_},
    {B("glCompileShader"), "(I)V", (void *) glCompileShader_},
    {B("glCreateProgram"), "()I", (void *) glCreateProgram_},
    {B("glCreateShader"), "(I)I", (void *) glCreateShader_},
    {B("glDeleteFramebuffers"), "(I[II)V", (void *) glDeleteFramebuffers_},
    {B("glDeleteProgram"), "(I)V", (void *) glDeleteProgram_},
    {B("glDeleteShader"), "(I)V", (void *) glDeleteShader_},
    {B("glDeleteTextures"), "(I[II)V", (void *) glDeleteTextures_},
    {B("glDisable"), "(I)V", (void *) glDisable_},
    {B("glDisableVertexAttribArray"), "(I)V", (void *) glDisableVertexAttribArray_},
    {B("glDrawArrays"), "(III)V", (void *) glDrawArrays_},
    {B("glEnableVertexAttribArray"), "(I)V", (void *) glEnableVertexAttribArray_},
    {B("glFramebufferTexture2D"), "(IIIII)V", (void *) glFramebufferTexture2D_},
    {B("glGenFramebuffers"), "(I[II)V", (void *) glGenFramebuffers_},
    {B("glGenTextures"), "(I[II)V", (void *) glGenTextures_},
    {B("glGetAttribLocation"), "(ILjava/lang/String;)I", (void *) glGetAttribLocation_},
    {B("glGetProgramiv"), "(II[II)V", (void *) glGetProgramiv_},
    {B("glGetShaderInfoLog"), "(I)Ljava/lang/String;", (void *) glGetShaderInfoLog_},
    {B("glGetShaderiv"), "(II[II)V", (void *) glGetShaderiv_},
    {B("glGetUniformLocation"), "(ILjava/lang/String;)I", (void *) glGetUniformLocation_},
    {B("glLinkProgram"), "(I)V", (void *) glLinkProgram_},
    {B("glShaderSource"), "(ILjava/lang/String;)V", (void *) glShaderSource_},
    {B("glTexImage2D"), "(IIIIIIIILjava/nio/Buffer;)V", (void *) glTexImage2D_},
    {B("glTexParameterf"), "(IIF)V", (void *) glTexParameterf_},
    {B("glTexParameteri"), "(III)V", (void *) glTexParameteri_},
    {B("glUniform1f"), "(IF)V", (void *) glUniform1f_},
    {B("glUniform1i"), "(II)V", (void *) glUniform1i_},
    FV(1), FV(2), FV(3), FV(4),
    {B("glUniformMatrix3fv"), "(IIZ[FI)V", (void *) glUniformMatrix3fv_},
    {B("glUniformMatrix4fv"), "(IIZ[FI)V", (void *) glUniformMatrix4fv_},
    {B("glUseProgram"), "(I)V", (void *) glUseProgram_},
    {B("glVertexAttribPointerBounds"), "(IIIZILjava/nio/Buffer;I)V", (void *) glVertexAttribPointerBounds_},
    {B("glViewport"), "(IIII)V", (void *) glViewport_},
};

/* ---- GLUtils ---- */

/* A bitmap's colours as RGBA bytes, top row first, uploaded as the bound texture's image. */
static jint texImage2D_(JNIEnv *env, jclass c, jint target, jint level, jint internal, jobject bitmap,
                        jint type, jint border) {
    jclass b = (*env)->GetObjectClass(env, bitmap);
    jint w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, b, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, b, "getHeight", "()I"));
    jintArray colours = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, b, "getPixels", "([IIIIIII)V"),
                           colours, 0, w, 0, 0, w, h);
    jint *argb = (*env)->GetIntArrayElements(env, colours, NULL);
    unsigned char *rgba = malloc((size_t) w * h * 4);
    for (jint i = 0; i < w * h; i++) {
        rgba[4 * i] = argb[i] >> 16;
        rgba[4 * i + 1] = argb[i] >> 8;
        rgba[4 * i + 2] = argb[i];
        rgba[4 * i + 3] = (unsigned) argb[i] >> 24;
    }
    (*env)->ReleaseIntArrayElements(env, colours, argb, JNI_ABORT);
    glTexImage2D(target, level, GL_RGBA, w, h, border, GL_RGBA, GL_UNSIGNED_BYTE, rgba);
    free(rgba);
    return 0;
}

static const JNINativeMethod glUtils[] = {
    {B("native_texImage2D"), "(IIILandroid/graphics/Bitmap;II)I", (void *) texImage2D_},
};

#define COUNT(a) (sizeof a / sizeof a[0])

JNIEXPORT void JNICALL Java_testing_HostGl_register(JNIEnv *env, jclass self, jclass eglImpl, jclass glImpl,
                                                    jclass gles20Class, jclass glUtilsClass) {
    (*env)->RegisterNatives(env, eglImpl, egl, COUNT(egl));
    (*env)->RegisterNatives(env, glImpl, gl, COUNT(gl));
    (*env)->RegisterNatives(env, gles20Class, gles20, COUNT(gles20));
    (*env)->RegisterNatives(env, glUtilsClass, glUtils, COUNT(glUtils));
}

JNIEXPORT void JNICALL Java_testing_HostGl_unregister(JNIEnv *env, jclass self, jclass eglImpl, jclass glImpl) {
    (*env)->UnregisterNatives(env, eglImpl);
    (*env)->UnregisterNatives(env, glImpl);
}

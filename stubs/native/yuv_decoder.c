/*
 * Stand-in for libyuv-decoder.so, GPUImage's native library, whose builds in the AAR are for
 * Android only. It has the one member the app reaches: adjustBitmap, which fills the bitmap that
 * PixelBuffer hands it with the frame just drawn, read from the current GL surface (bottom row
 * first) and turned upright.
 */
#include <jni.h>
#include <stdlib.h>
#include <GLES2/gl2.h>

JNIEXPORT void JNICALL Java_jp_co_cyberagent_android_gpuimage_GPUImageNativeLibrary_adjustBitmap(
        JNIEnv *env, jclass self, jobject bitmap) {
    jclass b = (*env)->GetObjectClass(env, bitmap);
    jint w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, b, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, b, "getHeight", "()I"));
    unsigned char *rgba = malloc((size_t) w * h * 4);
    glReadPixels(0, 0, w, h, GL_RGBA, GL_UNSIGNED_BYTE, rgba);
    jintArray colours = (*env)->NewIntArray(env, w * h);
    jint *argb = (*env)->GetIntArrayElements(env, colours, NULL);
    for (jint y = 0; y < h; y++) {
        for (jint x = 0; x < w; x++) {
            unsigned char *p = rgba + 4 * ((size_t) (h - 1 - y) * w + x);
            argb[y * w + x] = (jint) ((unsigned) p[3] << 24 | p[0] << 16 | p[1] << 8 | p[2]);
        }
    }
    (*env)->ReleaseIntArrayElements(env, colours, argb, 0);
    free(rgba);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, b, "setPixels", "([IIIIIII)V"),
                           colours, 0, w, 0, 0, w, h);
}

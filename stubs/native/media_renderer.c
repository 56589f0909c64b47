/*
 * Stand-in for libMediaRenderer.so, the native renderer behind dw.nativemedia.DWNativeMediaMuxer.
 * It renders nothing: it keeps the inputs it is given (window and image definitions, audio, mov,
 * sticker, background and frame definitions, tile and scene edits, stickers and effects), a
 * preview draw draws no pixels but, once the window and image definitions are in, reports an
 * (empty) frame drawn, and an export reports its first data buffer (onSurfaceReady) and
 * its progress through the Java callback onExportProgressReport on a thread of its own up to 100
 * and writes the kept inputs to the destination file.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define MAX_ITEMS 256

enum { WIN_DEF, IMG_DEF, AUDIO, MOV, STICKER_INPUT, BACKGROUND, STATIC_FRAME, OUTPUT_NAME, N_INPUTS };
static const char *input_names[N_INPUTS] = {"window", "image", "audio", "mov", "sticker", "background", "frame", "output"};

typedef struct {
    char *inputs[N_INPUTS];
    char *stickers[MAX_ITEMS];
    int n_stickers;
    char *effects[MAX_ITEMS];
    int n_effects;
    char *edits[MAX_ITEMS];
    int n_edits;
    int aud_bitrate, aud_sample_rate, vid_bitrate, vid_fps, width, height;
    int status, edit_scene, has_sticker, playing;
    float timestamp;
    volatile int cancelled;
    int exporting;
    pthread_t export_thread;
    jobject muxer;
    char *destination;
} Render;

static JavaVM *vm;

JNIEXPORT jint JNI_OnLoad(JavaVM *jvm, void *reserved) {
    vm = jvm;
    return JNI_VERSION_1_6;
}

static Render *R(jlong handle) { return (Render *) (intptr_t) handle; }

static char *copy_string(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static void set_input(JNIEnv *env, jlong h, int which, jstring s) {
    if (!h) return;
    free(R(h)->inputs[which]);
    R(h)->inputs[which] = copy_string(env, s);
}

static void add_edit(jlong h, const char *text) {
    Render *r = R(h);
    if (!r || r->n_edits >= MAX_ITEMS) return;
    r->edits[r->n_edits++] = strdup(text);
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_dw_nativemedia_DWNativeMediaMuxer_##name

FN(jlong, nativeCreateMediaRender)(JNIEnv *env, jobject self) {
    Render *r = calloc(1, sizeof(Render));
    r->muxer = (*env)->NewGlobalRef(env, self);
    return (jlong) (intptr_t) r;
}

FN(void, nativeVerifyApp)(JNIEnv *env, jclass cls, jobject activity) {}

FN(void, nativeCreateImageDecoder)(JNIEnv *env, jclass cls) {}

FN(jint, nativeRandomTransIndex)(JNIEnv *env, jclass cls, jint scene, jint except) {
    int index = rand() % 16;
    return index == except ? (index + 1) % 16 : index;
}

static void wait_export(Render *r) {
    if (r->exporting) {
        pthread_join(r->export_thread, NULL);
        r->exporting = 0;
    }
}

FN(void, nativeDestroyMediaRender)(JNIEnv *env, jobject self, jlong h) {
    Render *r = R(h);
    if (!r) return;
    r->cancelled = 1;
    wait_export(r);
    for (int i = 0; i < N_INPUTS; i++) free(r->inputs[i]);
    for (int i = 0; i < r->n_stickers; i++) free(r->stickers[i]);
    for (int i = 0; i < r->n_effects; i++) free(r->effects[i]);
    for (int i = 0; i < r->n_edits; i++) free(r->edits[i]);
    free(r->destination);
    (*env)->DeleteGlobalRef(env, r->muxer);
    free(r);
}

FN(void, nativeCreateCallbacks)(JNIEnv *env, jobject self, jlong h) {}

FN(void, nativeInitMediaRender)(JNIEnv *env, jobject self, jlong h, jint w, jint ht, jboolean export) {
    if (!h) return;
    R(h)->width = w;
    R(h)->height = ht;
}

FN(void, nativeInitMediaRenderFromInstance)(JNIEnv *env, jobject self, jlong h, jint w, jint ht, jboolean export,
                                            jint start, jlong instance) {
    if (!h) return;
    R(h)->width = w;
    R(h)->height = ht;
}

FN(jboolean, nativeApplyEditScene)(JNIEnv *env, jobject self, jlong h, jint index, jstring json, jstring cancel) {
    /* The edited scene list and image list become the renderer's window and image definitions. */
    set_input(env, h, WIN_DEF, json);
    set_input(env, h, IMG_DEF, cancel);
    char *j = copy_string(env, json);
    char line[64];
    snprintf(line, sizeof line, "apply scene %d ", index);
    char *text = malloc(strlen(line) + (j ? strlen(j) : 0) + 1);
    strcpy(text, line);
    if (j) strcat(text, j);
    add_edit(h, text);
    free(text);
    free(j);
    return JNI_TRUE;
}

FN(void, nativeOnTogglePlaynPause)(JNIEnv *env, jobject self, jlong h, jboolean status) {
    if (h) R(h)->playing = status;
}

FN(void, nativeOnToggleSeek)(JNIEnv *env, jobject self, jlong h, jfloat t) {
    if (h) R(h)->timestamp = t;
}

FN(jint, nativeGetStatus)(JNIEnv *env, jobject self, jlong h) { return h ? R(h)->status : 0; }

FN(void, nativeSetEditScene)(JNIEnv *env, jobject self, jlong h, jboolean e) {
    if (h) R(h)->edit_scene = e;
}

FN(jfloat, nativeGetCurrentTimeStampPreview)(JNIEnv *env, jobject self, jlong h) { return h ? R(h)->timestamp : 0; }

FN(void, nativeDestroySurface)(JNIEnv *env, jobject self, jlong h) {}

FN(void, nativeDestroyDataBuffer)(JNIEnv *env, jobject self, jlong h) {}

FN(void, nativeDestroyStickerBuffer)(JNIEnv *env, jobject self, jlong h) {}

FN(void, nativeSetupWindowRenderer)(JNIEnv *env, jobject self, jlong h) {}

FN(jboolean, nativeOnDraw)(JNIEnv *env, jobject self, jlong h, jlong extra) {
    return h && R(h)->inputs[WIN_DEF] && R(h)->inputs[IMG_DEF];
}

FN(void, nativeSetImageInput)(JNIEnv *env, jobject self, jlong h, jstring def, jstring uri) {
    set_input(env, h, WIN_DEF, def);
    set_input(env, h, IMG_DEF, uri);
}

FN(void, nativeUpdateDataInputDef)(JNIEnv *env, jobject self, jlong h, jstring def, jstring uri, jint type) {
    set_input(env, h, WIN_DEF, def);
    set_input(env, h, IMG_DEF, uri);
}

FN(void, nativeSetImgForTile)(JNIEnv *env, jobject self, jlong h, jint scene, jint tile, jstring path) {
    char *p = copy_string(env, path);
    char *text = malloc(64 + (p ? strlen(p) : 0));
    sprintf(text, "image scene %d tile %d %s", scene, tile, p ? p : "");
    add_edit(h, text);
    free(text);
    free(p);
}

FN(void, nativeSetDurationForTile)(JNIEnv *env, jobject self, jlong h, jint scene, jint tile, jfloat d) {
    char text[96];
    snprintf(text, sizeof text, "duration scene %d tile %d %f", scene, tile, d);
    add_edit(h, text);
}

FN(void, nativeSetTransForTile)(JNIEnv *env, jobject self, jlong h, jint scene, jint tile, jint trans) {
    char text[96];
    snprintf(text, sizeof text, "transition scene %d tile %d %d", scene, tile, trans);
    add_edit(h, text);
}

FN(jlong, nativeSetDurationForScene)(JNIEnv *env, jobject self, jlong h, jint scene, jlong d) {
    char text[96];
    snprintf(text, sizeof text, "duration scene %d %ld", scene, (long) d);
    add_edit(h, text);
    return d;
}

FN(void, nativeSetStyleForScene)(JNIEnv *env, jobject self, jlong h, jstring id, jstring script, jint scene) {
    char *i = copy_string(env, id);
    char *s = copy_string(env, script);
    char *text = malloc(64 + (i ? strlen(i) : 0) + (s ? strlen(s) : 0));
    sprintf(text, "style scene %d %s %s", scene, i ? i : "", s ? s : "");
    add_edit(h, text);
    free(text);
    free(i);
    free(s);
}

FN(void, nativeSetTransForScene)(JNIEnv *env, jobject self, jlong h, jint scene, jint index) {
    char text[96];
    snprintf(text, sizeof text, "transition scene %d %d", scene, index);
    add_edit(h, text);
}

FN(void, nativeCancelSetTransForScene)(JNIEnv *env, jobject self, jlong h, jint scene, jstring json) {
    char text[96];
    snprintf(text, sizeof text, "cancel transition scene %d", scene);
    add_edit(h, text);
}

FN(void, nativeAddSticker)(JNIEnv *env, jobject self, jlong h, jstring def) {
    Render *r = R(h);
    if (!r || r->n_stickers >= MAX_ITEMS) return;
    r->stickers[r->n_stickers++] = copy_string(env, def);
}

FN(void, nativeSeekToSceneIndx)(JNIEnv *env, jobject self, jlong h, jint scene) {}

FN(void, nativeSetHasSticker)(JNIEnv *env, jobject self, jlong h, jboolean has) {
    if (h) R(h)->has_sticker = has;
}

FN(jstring, nativeGetStickerDefJson)(JNIEnv *env, jobject self, jlong h) {
    Render *r = R(h);
    size_t len = 3;
    for (int i = 0; r && i < r->n_stickers; i++) len += strlen(r->stickers[i]) + 1;
    char *json = malloc(len);
    strcpy(json, "[");
    for (int i = 0; r && i < r->n_stickers; i++) {
        if (i) strcat(json, ",");
        strcat(json, r->stickers[i]);
    }
    strcat(json, "]");
    jstring s = (*env)->NewStringUTF(env, json);
    free(json);
    return s;
}

FN(void, nativeRemoveSticker)(JNIEnv *env, jobject self, jlong h, jstring id) {
    Render *r = R(h);
    char *i = copy_string(env, id);
    for (int k = 0; r && i && k < r->n_stickers; k++) {
        if (strstr(r->stickers[k], i)) {
            free(r->stickers[k]);
            memmove(&r->stickers[k], &r->stickers[k + 1], (r->n_stickers - k - 1) * sizeof(char *));
            r->n_stickers--;
            break;
        }
    }
    free(i);
}

FN(void, nativeAddGlitchEff)(JNIEnv *env, jobject self, jlong h, jstring name) {
    Render *r = R(h);
    if (!r || r->n_effects >= MAX_ITEMS) return;
    r->effects[r->n_effects++] = copy_string(env, name);
}

FN(void, nativeRemoveGlitchEffById)(JNIEnv *env, jobject self, jlong h, jlong id) {
    Render *r = R(h);
    char text[32];
    snprintf(text, sizeof text, "%ld", (long) id);
    for (int k = 0; r && k < r->n_effects; k++) {
        if (strstr(r->effects[k], text)) {
            free(r->effects[k]);
            memmove(&r->effects[k], &r->effects[k + 1], (r->n_effects - k - 1) * sizeof(char *));
            r->n_effects--;
            break;
        }
    }
}

FN(void, nativeChangeBackground)(JNIEnv *env, jobject self, jlong h, jstring id) { set_input(env, h, BACKGROUND, id); }

FN(void, nativeChangeBackgroundByBitmap)(JNIEnv *env, jobject self, jlong h, jobject bitmap) {
    add_edit(h, "background bitmap");
}

FN(void, nativeSetBackgroundDefJson)(JNIEnv *env, jobject self, jlong h, jstring s) { set_input(env, h, BACKGROUND, s); }

FN(void, nativeSetStaticFrameDefJson)(JNIEnv *env, jobject self, jlong h, jstring s) { set_input(env, h, STATIC_FRAME, s); }

static jstring get_input(JNIEnv *env, jlong h, int which) {
    const char *s = h ? R(h)->inputs[which] : NULL;
    return (*env)->NewStringUTF(env, s ? s : "");
}

FN(jstring, nativeGetImgDefJson)(JNIEnv *env, jobject self, jlong h) { return get_input(env, h, IMG_DEF); }

FN(jstring, nativeGetWinDefJson)(JNIEnv *env, jobject self, jlong h) { return get_input(env, h, WIN_DEF); }

FN(void, nativeSetAudInput)(JNIEnv *env, jobject self, jlong h, jstring s) { set_input(env, h, AUDIO, s); }

FN(void, nativeSetMovInput)(JNIEnv *env, jobject self, jlong h, jstring s) { set_input(env, h, MOV, s); }

FN(void, nativeOnMovFrame)(JNIEnv *env, jobject self, jlong h, jstring s) { set_input(env, h, MOV, s); }

FN(void, nativeSetStickerInput)(JNIEnv *env, jobject self, jlong h, jstring s) { set_input(env, h, STICKER_INPUT, s); }

FN(void, nativeSetOutputFileName)(JNIEnv *env, jobject self, jlong h, jstring s) { set_input(env, h, OUTPUT_NAME, s); }

FN(void, nativeSetAudBitRate)(JNIEnv *env, jobject self, jlong h, jint v) { if (h) R(h)->aud_bitrate = v; }

FN(void, nativeSetAudSampleRate)(JNIEnv *env, jobject self, jlong h, jint v) { if (h) R(h)->aud_sample_rate = v; }

FN(void, nativeSetVidFPS)(JNIEnv *env, jobject self, jlong h, jint v) { if (h) R(h)->vid_fps = v; }

FN(void, nativeSetVidBitRate)(JNIEnv *env, jobject self, jlong h, jint v) { if (h) R(h)->vid_bitrate = v; }

static int write_inputs(Render *r) {
    FILE *f = fopen(r->destination, "w");
    if (!f) return 0;
    fprintf(f, "size %dx%d fps %d video %d audio %d/%d\n", r->width, r->height, r->vid_fps, r->vid_bitrate,
            r->aud_bitrate, r->aud_sample_rate);
    for (int i = 0; i < N_INPUTS; i++)
        if (r->inputs[i]) fprintf(f, "%s %s\n", input_names[i], r->inputs[i]);
    for (int i = 0; i < r->n_edits; i++) fprintf(f, "edit %s\n", r->edits[i]);
    for (int i = 0; i < r->n_stickers; i++) fprintf(f, "sticker %s\n", r->stickers[i]);
    for (int i = 0; i < r->n_effects; i++) fprintf(f, "effect %s\n", r->effects[i]);
    fclose(f);
    return 1;
}

static void *export_run(void *arg) {
    Render *r = arg;
    JNIEnv *env;
    (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
    jclass cls = (*env)->GetObjectClass(env, r->muxer);
    jmethodID report = (*env)->GetMethodID(env, cls, "onExportProgressReport", "(I)V");
    /* the first data buffer is ready: the export screen may now offer cancel */
    (*env)->CallIntMethod(env, r->muxer, (*env)->GetMethodID(env, cls, "onSurfaceReady", "()I"));
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env); /* describing clears it */
    usleep(100000); /* an encoder takes a moment to start */
    for (int p = 0; p <= 100 && !r->cancelled; p += 10) {
        if (p == 100 && !write_inputs(r)) break;
        (*env)->CallVoidMethod(env, r->muxer, report, p);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        usleep(20000);
    }
    (*env)->DeleteLocalRef(env, cls);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

FN(void, nativeExportVideo)(JNIEnv *env, jobject self, jlong h, jstring destination) {
    Render *r = R(h);
    if (!r) return;
    wait_export(r);
    free(r->destination);
    r->destination = copy_string(env, destination);
    r->cancelled = 0;
    r->exporting = pthread_create(&r->export_thread, NULL, export_run, r) == 0;
}

FN(jboolean, nativeCancelExport)(JNIEnv *env, jobject self, jlong h) {
    Render *r = R(h);
    if (!r || !r->exporting) return JNI_FALSE;
    r->cancelled = 1;
    wait_export(r);
    return JNI_TRUE;
}

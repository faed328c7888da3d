/*
 * Stand-in for the renderer and export engine of libFPTordeRixNative.so (the real engine is not
 * available): the natives of FPTordeRixViewJNI and FPTordeRixExportSessionJNI.
 * Each Java object's id (its toString()) has a state: a table of named values per layer (-1 for
 * values of the whole view). Every setter stores a copy of what it gets; the getters return what
 * was last set. No animation is computed (setPlaying returns null): draw records the surface size
 * and which view drew last on the GL thread; the device stand-in's glReadPixels
 * (stubs/host/.../ShadowGLES20) then gets that view's frame composed like an export frame, with
 * every layer's image in layer order.
 * exportFrames composes each frame on the calling thread: the background colour, the background
 * image placed on its four corners (GL-normalised, y up) moved by its 4x4 matrix, then the image
 * placed the same way, blended over it (the background is left out for a foreground-only export).
 * When a data producer is given, it is asked for the image and background pixels before each
 * frame. updateProgress is called once per frame 0..totalFrames-1, in order, with no lock held.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>

typedef struct Entry {
    char name[32];
    int layer;          /* -1: the whole view */
    int n, w, h;        /* element count; w, h for pixel arrays */
    float *f;           /* float values, or */
    jint *i;            /* int values */
    struct Entry *next;
} Entry;

typedef struct State {
    char *id;
    Entry *entries;
    struct State *next;
} State;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static State *states;

/* ---- state table (call with mu held) ---- */

static State *find_state(JNIEnv *env, jstring jid, int create) {
    if (jid == NULL) return NULL;
    const char *id = (*env)->GetStringUTFChars(env, jid, NULL);
    State *s = states;
    while (s && strcmp(s->id, id) != 0) s = s->next;
    if (!s && create) {
        s = calloc(1, sizeof(State));
        s->id = strdup(id);
        s->next = states;
        states = s;
    }
    (*env)->ReleaseStringUTFChars(env, jid, id);
    return s;
}

static void free_entry(Entry *e) { free(e->f); free(e->i); free(e); }

static Entry *find_entry(State *s, const char *name, int layer, int create) {
    Entry *e = s->entries;
    while (e && !(e->layer == layer && strcmp(e->name, name) == 0)) e = e->next;
    if (!e && create) {
        e = calloc(1, sizeof(Entry));
        strncpy(e->name, name, sizeof(e->name) - 1);
        e->layer = layer;
        e->next = s->entries;
        s->entries = e;
    }
    return e;
}

static Entry *reset_entry(State *s, const char *name, int layer) {
    Entry *e = find_entry(s, name, layer, 1);
    free(e->f); free(e->i);
    e->f = NULL; e->i = NULL; e->n = e->w = e->h = 0;
    return e;
}

/* ---- setters ---- */

static void put_vals(JNIEnv *env, jstring id, const char *name, int layer, const float *v, int n) {
    pthread_mutex_lock(&mu);
    State *s = find_state(env, id, 1);
    if (s) {
        Entry *e = reset_entry(s, name, layer);
        e->f = malloc(sizeof(float) * (n > 0 ? n : 1));
        memcpy(e->f, v, sizeof(float) * n);
        e->n = n;
    }
    pthread_mutex_unlock(&mu);
}

static void put_val(JNIEnv *env, jstring id, const char *name, int layer, float v) {
    put_vals(env, id, name, layer, &v, 1);
}

/* Copies len floats (at most the array's length); a null array stores an empty value. */
static void put_floats(JNIEnv *env, jstring id, const char *name, int layer, jfloatArray a, int len) {
    int n = a ? (*env)->GetArrayLength(env, a) : 0;
    if (len >= 0 && len < n) n = len;
    float *tmp = malloc(sizeof(float) * (n > 0 ? n : 1));
    if (n > 0) (*env)->GetFloatArrayRegion(env, a, 0, n, tmp);
    put_vals(env, id, name, layer, tmp, n);
    free(tmp);
}

/* Copies len ints (at most the array's length), with the given pixel size. Pixel arrays may be
 * null with 0x0 or longer than w*h. */
static void put_ints(JNIEnv *env, jstring id, const char *name, int layer, jintArray a, long len, int w, int h) {
    long n = a ? (*env)->GetArrayLength(env, a) : 0;
    if (len >= 0 && len < n) n = len;
    jint *tmp = malloc(sizeof(jint) * (n > 0 ? n : 1));
    if (n > 0) (*env)->GetIntArrayRegion(env, a, 0, (jsize) n, tmp);
    pthread_mutex_lock(&mu);
    State *s = find_state(env, id, 1);
    if (s) {
        Entry *e = reset_entry(s, name, layer);
        e->i = tmp; tmp = NULL;
        e->n = (int) n; e->w = w; e->h = h;
    }
    pthread_mutex_unlock(&mu);
    free(tmp);
}

static void put_pixels(JNIEnv *env, jstring id, const char *name, int layer, jintArray a, int w, int h) {
    put_ints(env, id, name, layer, a, (long) (w > 0 ? w : 0) * (h > 0 ? h : 0), w, h);
}

static float get_val(JNIEnv *env, jstring id, const char *name, int layer, float dflt) {
    float v = dflt;
    pthread_mutex_lock(&mu);
    State *s = find_state(env, id, 0);
    Entry *e = s ? find_entry(s, name, layer, 0) : NULL;
    if (e && e->f && e->n > 0) v = e->f[0];
    pthread_mutex_unlock(&mu);
    return v;
}

/* ---- layers: entries follow their layer when layers are inserted, removed or moved ---- */

static void shift_layers(JNIEnv *env, jstring id, int op, int a, int b) {
    pthread_mutex_lock(&mu);
    State *s = find_state(env, id, 1);
    Entry **pp = &s->entries;
    while (*pp) {
        Entry *e = *pp;
        int l = e->layer;
        if (l >= 0) {
            if (op == 0) { if (l >= a) e->layer = l + 1; }                       /* insert at a */
            else if (op == 1) {                                                  /* remove a */
                if (l == a) { *pp = e->next; free_entry(e); continue; }
                if (l > a) e->layer = l - 1;
            } else {                                                             /* move a to b */
                if (l == a) e->layer = b;
                else if (a < b && l > a && l <= b) e->layer = l - 1;
                else if (b < a && l >= b && l < a) e->layer = l + 1;
            }
        }
        pp = &e->next;
    }
    pthread_mutex_unlock(&mu);
}

static void note_draw(JNIEnv *env, jstring id, int w, int h);

/* ================= FPTordeRixViewJNI ================= */

#define V(ret, name) JNIEXPORT ret JNICALL Java_com_torderix_sdk_FPTordeRixViewJNI_##name

V(void, addLayer)(JNIEnv *env, jobject o, jstring id, jint index) { shift_layers(env, id, 0, index, 0); }
V(void, moveLayer)(JNIEnv *env, jobject o, jstring id, jint from, jint to) { shift_layers(env, id, 2, from, to); }
V(void, removeLayer)(JNIEnv *env, jobject o, jstring id, jint index) { shift_layers(env, id, 1, index, 0); }

V(void, init)(JNIEnv *env, jobject o, jstring id) { put_val(env, id, "initialized", -1, 1); }

V(void, draw)(JNIEnv *env, jobject o, jstring id, jint w, jint h) {
    float v[2] = { (float) w, (float) h };
    put_vals(env, id, "surface", -1, v, 2);
    put_val(env, id, "frames", -1, get_val(env, id, "frames", -1, 0) + 1);
    note_draw(env, id, w, h);
}

V(void, setPreviewMaxPixel)(JNIEnv *env, jobject o, jstring id, jlong px) { put_val(env, id, "previewMaxPixel", -1, (float) px); }

V(void, setMatrix4)(JNIEnv *env, jobject o, jstring id, jfloatArray m, jboolean preScale, jint index) {
    put_floats(env, id, "matrix4", index, m, 16);
    put_val(env, id, "preScale", index, preScale);
}

V(void, setPositionCoords)(JNIEnv *env, jobject o, jstring id, jfloat x0, jfloat y0, jfloat x1, jfloat y1, jfloat x2, jfloat y2, jfloat x3, jfloat y3, jint index) {
    float v[8] = { x0, y0, x1, y1, x2, y2, x3, y3 };
    put_vals(env, id, "coords", index, v, 8);
}

V(void, setImagePixels)(JNIEnv *env, jobject o, jstring id, jintArray p, jint w, jint h, jint index) { put_pixels(env, id, "image", index, p, w, h); }
V(void, updateImagePixels)(JNIEnv *env, jobject o, jstring id, jintArray p, jint w, jint h, jint index) { put_pixels(env, id, "image", index, p, w, h); }
V(void, setMaskImagePixels)(JNIEnv *env, jobject o, jstring id, jintArray p, jint w, jint h, jint index) { put_pixels(env, id, "mask", index, p, w, h); }
V(void, setPaletteMaskImagePixels)(JNIEnv *env, jobject o, jstring id, jintArray p, jint w, jint h, jint index) { put_pixels(env, id, "paletteMask", index, p, w, h); }

V(void, setSplitLineModel)(JNIEnv *env, jobject o, jstring id, jboolean model, jint index) { put_val(env, id, "splitLineModel", index, model); }
V(jboolean, getSplitLineModel)(JNIEnv *env, jobject o, jstring id, jint index) { return get_val(env, id, "splitLineModel", index, 0) != 0; }
V(void, setSplitLine)(JNIEnv *env, jobject o, jstring id, jfloatArray line, jint size, jint index) { put_floats(env, id, "splitLine", index, line, size); }

V(jstring, setPlaying)(JNIEnv *env, jobject o, jstring id, jboolean play) { put_val(env, id, "playing", -1, play); return NULL; }
V(void, setShowPaletteMaskView)(JNIEnv *env, jobject o, jstring id, jboolean show, jint index) { put_val(env, id, "showPaletteMask", index, show); }

V(void, setVelocity)(JNIEnv *env, jobject o, jstring id, jdouble v, jint index) { put_val(env, id, "velocity", index, (float) v); }
/* 1 (the app's slowest speed) until a velocity was set. */
V(jdouble, getVelocity)(JNIEnv *env, jobject o, jstring id, jint index) { return get_val(env, id, "velocity", index, 1); }

V(void, setPalette)(JNIEnv *env, jobject o, jstring id, jfloat h, jfloat s, jfloat v, jfloat c, jint index) {
    float p[4] = { h, s, v, c };
    put_vals(env, id, "palette", index, p, 4);
}

/* The app passes the layer index as option. */
V(void, setFlowModel)(JNIEnv *env, jobject o, jstring id, jint model, jint option) { put_val(env, id, "flowModel", option, (float) model); }

V(void, setAnimationParameters)(JNIEnv *env, jobject o, jstring id, jfloatArray dirs, jint nDirs, jfloatArray curves, jintArray counts, jint nCurves, jboolean equalPlacement, jint index) {
    long sum = 0;
    if (counts != NULL) {
        int n = (*env)->GetArrayLength(env, counts);
        jint *c = (*env)->GetIntArrayElements(env, counts, NULL);
        for (int k = 0; k < n && k < nCurves; k++) sum += c[k];
        (*env)->ReleaseIntArrayElements(env, counts, c, JNI_ABORT);
    }
    put_floats(env, id, "directions", index, dirs, nDirs * 4);
    put_floats(env, id, "curves", index, curves, (int) (sum * 2));
    put_ints(env, id, "curveCounts", index, counts, nCurves, 0, 0);
    put_val(env, id, "equalPlacement", index, equalPlacement);
}

V(void, releaseCPPRender)(JNIEnv *env, jobject o, jstring id) {
    pthread_mutex_lock(&mu);
    const char *cid = (*env)->GetStringUTFChars(env, id, NULL);
    for (State **pp = &states; *pp; pp = &(*pp)->next)
        if (strcmp((*pp)->id, cid) == 0) {
            State *s = *pp;
            *pp = s->next;
            while (s->entries) { Entry *e = s->entries; s->entries = e->next; free_entry(e); }
            free(s->id); free(s);
            break;
        }
    (*env)->ReleaseStringUTFChars(env, id, cid);
    pthread_mutex_unlock(&mu);
}

/* Frames of one flow loop: 10 s at velocity 1, shorter as the velocity grows, at the given frame
 * rate (the app passes the frame rate as the second value). Always at least 1. */
V(jint, minTotalFramesFromVelocity)(JNIEnv *env, jobject o, jdouble velocity, jint fps) {
    double v = velocity < 0.1 ? 0.1 : velocity;
    int r = (int) ceil((fps > 0 ? fps : 30) * 10.0 / v);
    return r > 0 ? r : 1;
}

V(void, setXYValues)(JNIEnv *env, jobject o, jstring id, jfloatArray x, jint xl, jfloatArray y, jint yl) {
    put_floats(env, id, "xValues", -1, x, xl);
    put_floats(env, id, "yValues", -1, y, yl);
}

V(void, set_1init_1warpPoints)(JNIEnv *env, jobject o, jstring id, jfloat a, jfloat b, jfloat c, jfloat d, jint hn, jint vn, jfloatArray speed, jint len) {
    float r[6] = { a, b, c, d, (float) hn, (float) vn };
    put_vals(env, id, "initWarp", -1, r, 6);
    put_floats(env, id, "initWarpPoints", -1, speed, len);
}

/* The order last set; before that the identity order of the grid set by set_init_warpPoints
 * (empty without a grid). */
V(jintArray, getWarpGridSortIndexArray)(JNIEnv *env, jobject o, jstring id) {
    jint *copy = NULL;
    int n = 0;
    pthread_mutex_lock(&mu);
    State *s = find_state(env, id, 0);
    Entry *e = s ? find_entry(s, "gridSortIndex", -1, 0) : NULL;
    if (e && e->i) {
        n = e->n;
        copy = malloc(sizeof(jint) * (n > 0 ? n : 1));
        memcpy(copy, e->i, sizeof(jint) * n);
    } else {
        Entry *g = s ? find_entry(s, "initWarp", -1, 0) : NULL;
        if (g && g->n >= 6 && g->f[4] > 0 && g->f[5] > 0) n = (int) g->f[4] * (int) g->f[5];
        copy = malloc(sizeof(jint) * (n > 0 ? n : 1));
        for (int k = 0; k < n; k++) copy[k] = k;
    }
    pthread_mutex_unlock(&mu);
    jintArray r = (*env)->NewIntArray(env, n);
    if (n > 0) (*env)->SetIntArrayRegion(env, r, 0, n, copy);
    free(copy);
    return r;
}

V(void, setWarpGridSortIndexArray)(JNIEnv *env, jobject o, jstring id, jintArray a, jint len) { put_ints(env, id, "gridSortIndex", -1, a, len, 0, 0); }
V(void, setWarpPoints)(JNIEnv *env, jobject o, jstring id, jfloatArray p, jint len) { put_floats(env, id, "warpPoints", -1, p, len); }
V(void, setWarpPoints_1curve)(JNIEnv *env, jobject o, jstring id, jfloatArray p, jint len) { put_floats(env, id, "warpPointsCurve", -1, p, len); }
V(void, setXYValues_1and_1warpPoints_1curve)(JNIEnv *env, jobject o, jstring id, jfloatArray x, jint xl, jfloatArray y, jint yl, jfloatArray p, jint len) {
    put_floats(env, id, "xValues", -1, x, xl);
    put_floats(env, id, "yValues", -1, y, yl);
    put_floats(env, id, "warpPointsCurve", -1, p, len);
}
V(void, setNumberOfFalling)(JNIEnv *env, jobject o, jstring id, jint n) { put_val(env, id, "numberOfFalling", -1, (float) n); }
V(void, setXYValues_1Falling)(JNIEnv *env, jobject o, jstring id, jfloatArray x, jint xl, jfloatArray y, jint yl) {
    put_floats(env, id, "xValuesFalling", -1, x, xl);
    put_floats(env, id, "yValuesFalling", -1, y, yl);
}
V(void, setWarpPoints_1Falling)(JNIEnv *env, jobject o, jstring id, jfloatArray p, jint len) { put_floats(env, id, "warpPointsFalling", -1, p, len); }
V(void, setIsFalling)(JNIEnv *env, jobject o, jstring id, jboolean b) { put_val(env, id, "isFalling", -1, b); }
V(void, setBlurRadius_1Falling)(JNIEnv *env, jobject o, jstring id, jintArray r, jint len) { put_ints(env, id, "blurRadiusFalling", -1, r, len, 0, 0); }

V(void, setBackgroundColor)(JNIEnv *env, jobject o, jstring id, jfloat r, jfloat g, jfloat b, jfloat a) {
    float c[4] = { r, g, b, a };
    put_vals(env, id, "bgColor", -1, c, 4);
}
V(void, setBackgroundMatrix4)(JNIEnv *env, jobject o, jstring id, jfloat x0, jfloat y0, jfloat x1, jfloat y1, jfloat x2, jfloat y2, jfloat x3, jfloat y3, jfloatArray m, jboolean t) {
    float v[8] = { x0, y0, x1, y1, x2, y2, x3, y3 };
    put_vals(env, id, "bgCoords", -1, v, 8);
    put_floats(env, id, "bgMatrix4", -1, m, 16);
}
V(void, setHidden)(JNIEnv *env, jobject o, jstring id, jboolean hidden) { put_val(env, id, "hidden", -1, hidden); }
V(void, setBackgroundImagePixels)(JNIEnv *env, jobject o, jstring id, jintArray p, jint w, jint h) { put_pixels(env, id, "bgImage", -1, p, w, h); }
V(void, updateBackgroundImagePixels)(JNIEnv *env, jobject o, jstring id, jintArray p, jint w, jint h) { put_pixels(env, id, "bgImage", -1, p, w, h); }

/* ================= FPTordeRixExportSessionJNI (one layer: 0) ================= */

#define S(ret, name) JNIEXPORT ret JNICALL Java_com_torderix_sdk_FPTordeRixExportSessionJNI_##name

S(void, createCPPExportSession)(JNIEnv *env, jobject o, jstring id) {
    pthread_mutex_lock(&mu);
    find_state(env, id, 1);
    pthread_mutex_unlock(&mu);
}
S(void, setSplitLineModel)(JNIEnv *env, jobject o, jstring id, jboolean river) { put_val(env, id, "splitLineModel", 0, river); }
S(void, setSplitLine)(JNIEnv *env, jobject o, jstring id, jfloatArray line, jint size) { put_floats(env, id, "splitLine", 0, line, size); }
S(void, setPositionCoords)(JNIEnv *env, jobject o, jstring id, jfloat x0, jfloat y0, jfloat x1, jfloat y1, jfloat x2, jfloat y2, jfloat x3, jfloat y3) {
    float v[8] = { x0, y0, x1, y1, x2, y2, x3, y3 };
    put_vals(env, id, "coords", 0, v, 8);
}
S(void, setMatrix4)(JNIEnv *env, jobject o, jstring id, jfloatArray m, jboolean is3D) { put_floats(env, id, "matrix4", 0, m, 16); }
S(void, setImagePixels)(JNIEnv *env, jobject o, jstring id, jintArray p, jint w, jint h) { put_pixels(env, id, "image", 0, p, w, h); }
S(void, setMaskImagePixels)(JNIEnv *env, jobject o, jstring id, jintArray p, jint w, jint h) { put_pixels(env, id, "mask", 0, p, w, h); }
S(void, setPaletteMaskImagePixels)(JNIEnv *env, jobject o, jstring id, jintArray p, jint w, jint h) { put_pixels(env, id, "paletteMask", 0, p, w, h); }
S(void, setAnimationParameters)(JNIEnv *env, jobject o, jstring id, jfloatArray dirs, jint nDirs, jfloatArray anchors, jintArray counts, jint nLines, jboolean series) {
    put_floats(env, id, "directions", 0, dirs, nDirs * 4);
    put_floats(env, id, "curves", 0, anchors, -1);
    put_ints(env, id, "curveCounts", 0, counts, nLines, 0, 0);
    put_val(env, id, "equalPlacement", 0, series);
}
S(void, setVelocity)(JNIEnv *env, jobject o, jstring id, jdouble v) { put_val(env, id, "velocity", 0, (float) v); }
S(void, setPalette)(JNIEnv *env, jobject o, jstring id, jfloat r, jfloat g, jfloat b, jfloat a) {
    float p[4] = { r, g, b, a };
    put_vals(env, id, "palette", 0, p, 4);
}
S(void, setXYValues)(JNIEnv *env, jobject o, jstring id, jfloatArray x, jint xl, jfloatArray y, jint yl) {
    put_floats(env, id, "xValues", -1, x, xl);
    put_floats(env, id, "yValues", -1, y, yl);
}
S(void, set_1init_1warpPoints)(JNIEnv *env, jobject o, jstring id, jfloat a, jfloat b, jfloat c, jfloat d, jint rows, jint cols, jfloatArray p, jint len) {
    float r[6] = { a, b, c, d, (float) rows, (float) cols };
    put_vals(env, id, "initWarp", -1, r, 6);
    put_floats(env, id, "initWarpPoints", -1, p, len);
}
S(void, setWarpGridSortIndexArray)(JNIEnv *env, jobject o, jstring id, jintArray a, jint len) { put_ints(env, id, "gridSortIndex", -1, a, len, 0, 0); }
S(void, setWarpPoints)(JNIEnv *env, jobject o, jstring id, jfloatArray p, jint len) { put_floats(env, id, "warpPoints", -1, p, len); }
S(void, setWarpPoints_1curve)(JNIEnv *env, jobject o, jstring id, jfloatArray p, jint len) { put_floats(env, id, "warpPointsCurve", -1, p, len); }
S(void, setNumberOfFalling)(JNIEnv *env, jobject o, jstring id, jint n) { put_val(env, id, "numberOfFalling", -1, (float) n); }
S(void, setXYValues_1Falling)(JNIEnv *env, jobject o, jstring id, jfloatArray x, jint xl, jfloatArray y, jint yl) {
    put_floats(env, id, "xValuesFalling", -1, x, xl);
    put_floats(env, id, "yValuesFalling", -1, y, yl);
}
S(void, setWarpPoints_1Falling)(JNIEnv *env, jobject o, jstring id, jfloatArray p, jint len) { put_floats(env, id, "warpPointsFalling", -1, p, len); }
S(void, setBlurRadius_1Falling)(JNIEnv *env, jobject o, jstring id, jintArray r, jint len) { put_ints(env, id, "blurRadiusFalling", -1, r, len, 0, 0); }
S(void, setIsFalling)(JNIEnv *env, jobject o, jstring id, jboolean b) { put_val(env, id, "isFalling", -1, b); }
S(void, setBackgroundColor)(JNIEnv *env, jobject o, jstring id, jfloat r, jfloat g, jfloat b, jfloat a) {
    float c[4] = { r, g, b, a };
    put_vals(env, id, "bgColor", -1, c, 4);
}
S(void, setBackgroundImagePixels)(JNIEnv *env, jobject o, jstring id, jintArray p, jint w, jint h) { put_pixels(env, id, "bgImage", -1, p, w, h); }
S(void, setBackgroundMatrix4)(JNIEnv *env, jobject o, jstring id, jfloat x0, jfloat y0, jfloat x1, jfloat y1, jfloat x2, jfloat y2, jfloat x3, jfloat y3, jfloatArray m, jboolean is3D) {
    float v[8] = { x0, y0, x1, y1, x2, y2, x3, y3 };
    put_vals(env, id, "bgCoords", -1, v, 8);
    put_floats(env, id, "bgMatrix4", -1, m, 16);
}

/* ---- frame composition ---- */

typedef struct Plane {          /* a picture placed on the frame, copied out of the state */
    jint *px; int w, h;
    float c[8]; int hasCoords;  /* left-top, left-bottom, right-top, right-bottom */
    float m[16]; int hasM;
} Plane;

static void copy_plane(State *s, Plane *p, const char *img, const char *coords, const char *m4, int layer) {
    memset(p, 0, sizeof(*p));
    Entry *e = find_entry(s, img, layer, 0);
    if (e && e->i && e->w > 0 && e->h > 0 && (long) e->n >= (long) e->w * e->h) {
        p->px = malloc(sizeof(jint) * (long) e->w * e->h);
        memcpy(p->px, e->i, sizeof(jint) * (long) e->w * e->h);
        p->w = e->w; p->h = e->h;
    }
    e = find_entry(s, coords, layer, 0);
    if (e && e->f && e->n >= 8) { memcpy(p->c, e->f, sizeof(float) * 8); p->hasCoords = 1; }
    e = find_entry(s, m4, layer, 0);
    if (e && e->f && e->n >= 16) { memcpy(p->m, e->f, sizeof(float) * 16); p->hasM = 1; }
}

static jint blend(jint dst, jint src) {
    unsigned sa = ((unsigned) src >> 24) & 0xff;
    if (sa == 255) return src;
    if (sa == 0) return dst;
    unsigned da = ((unsigned) dst >> 24) & 0xff;
    unsigned oa = sa + da * (255 - sa) / 255;
    unsigned r = 0;
    for (int sh = 0; sh <= 16; sh += 8) {
        unsigned sc = ((unsigned) src >> sh) & 0xff, dc = ((unsigned) dst >> sh) & 0xff;
        unsigned oc = oa ? (sc * sa + dc * da * (255 - sa) / 255) / oa : 0;
        r |= (oc > 255 ? 255 : oc) << sh;
    }
    return (jint) (r | (oa << 24));
}

/* Draws the plane over out (W x H): its corners (default: the whole frame) are moved by its
 * column-major matrix, then every frame pixel inside the parallelogram left-top, right-top,
 * left-bottom takes the nearest picture pixel. */
static void draw_plane(const Plane *p, jint *out, int W, int H) {
    if (!p->px) return;
    float c[8] = { -1, 1, -1, -1, 1, 1, 1, -1 };
    if (p->hasCoords) memcpy(c, p->c, sizeof(c));
    if (p->hasM) {
        const float *m = p->m;
        for (int k = 0; k < 4; k++) {
            float x = c[2 * k], y = c[2 * k + 1];
            float w = m[3] * x + m[7] * y + m[15];
            if (fabsf(w) < 1e-6f) w = 1;
            c[2 * k] = (m[0] * x + m[4] * y + m[12]) / w;
            c[2 * k + 1] = (m[1] * x + m[5] * y + m[13]) / w;
        }
    }
    float ox = c[0], oy = c[1];
    float ux = c[4] - ox, uy = c[5] - oy;       /* left-top -> right-top */
    float vx = c[2] - ox, vy = c[3] - oy;       /* left-top -> left-bottom */
    float det = ux * vy - uy * vx;
    if (fabsf(det) < 1e-9f) return;
    for (int y = 0; y < H; y++) {
        float ny = 1 - 2 * (y + 0.5f) / H;
        for (int x = 0; x < W; x++) {
            float nx = 2 * (x + 0.5f) / W - 1;
            float dx = nx - ox, dy = ny - oy;
            float u = (dx * vy - dy * vx) / det, v = (ux * dy - uy * dx) / det;
            if (u < 0 || u >= 1 || v < 0 || v >= 1) continue;
            int sx = (int) (u * p->w), sy = (int) (v * p->h);
            jint *d = &out[(long) y * W + x];
            *d = blend(*d, p->px[(long) sy * p->w + sx]);
        }
    }
}

/* Asks the producer for new pixels: a non-empty answer replaces the stored picture. */
static void ask_producer(JNIEnv *env, jstring id, jobject producer, jobject session, int background) {
    jclass pc = (*env)->GetObjectClass(env, producer);
    const char *sig = "(Lcom/torderix/sdk/FPTordeRixExportSession;)I";
    jint w = (*env)->CallIntMethod(env, producer, (*env)->GetMethodID(env, pc, background ? "provideBackgroundWidth" : "provideWidth", sig), session);
    if ((*env)->ExceptionCheck(env)) return;
    jint h = (*env)->CallIntMethod(env, producer, (*env)->GetMethodID(env, pc, background ? "provideBackgroundHeight" : "provideHeight", sig), session);
    if ((*env)->ExceptionCheck(env)) return;
    jintArray px = (jintArray) (*env)->CallObjectMethod(env, producer,
            (*env)->GetMethodID(env, pc, background ? "provideBackgroundPixels" : "providePixels", "(Lcom/torderix/sdk/FPTordeRixExportSession;)[I"), session);
    if ((*env)->ExceptionCheck(env)) return;
    if (px != NULL && w > 0 && h > 0 && (*env)->GetArrayLength(env, px) >= (long) w * h)
        put_pixels(env, id, background ? "bgImage" : "image", background ? -1 : 0, px, w, h);
    if (px != NULL) (*env)->DeleteLocalRef(env, px);
}

/* Composes the state's frame into out (W x H, ARGB): background colour and image (unless
 * fgOnly), then every layer's image in layer order. */
static void compose_state(State *s, int fgOnly, int W, int H, jint *out) {
    Plane bg, *fg = NULL;
    int nl = 0;
    float col[4] = { 0, 0, 0, 1 };
    pthread_mutex_lock(&mu);
    for (Entry *e = s->entries; e; e = e->next)
        if (strcmp(e->name, "image") == 0 && e->layer + 1 > nl) nl = e->layer + 1;
    Entry *e = find_entry(s, "bgColor", -1, 0);
    if (e && e->f && e->n >= 4) memcpy(col, e->f, sizeof(col));
    copy_plane(s, &bg, "bgImage", "bgCoords", "bgMatrix4", -1);
    fg = calloc(nl > 0 ? nl : 1, sizeof(Plane));
    for (int l = 0; l < nl; l++) copy_plane(s, &fg[l], "image", "coords", "matrix4", l);
    pthread_mutex_unlock(&mu);

    jint fill = 0;
    if (!fgOnly) {
        unsigned ch[4];
        for (int k = 0; k < 4; k++) {
            float v = col[k] < 0 ? 0 : (col[k] > 1 ? 1 : col[k]);
            ch[k] = (unsigned) lroundf(v * 255);
        }
        fill = (jint) ((ch[3] << 24) | (ch[0] << 16) | (ch[1] << 8) | ch[2]);
    }
    for (long k = 0; k < (long) W * H; k++) out[k] = fill;
    if (!fgOnly) draw_plane(&bg, out, W, H);
    for (int l = 0; l < nl; l++) { draw_plane(&fg[l], out, W, H); free(fg[l].px); }
    free(bg.px); free(fg);
}

static void compose(JNIEnv *env, jstring id, int fgOnly, int W, int H, jint *out) {
    pthread_mutex_lock(&mu);
    State *s = find_state(env, id, 1);
    pthread_mutex_unlock(&mu);
    compose_state(s, fgOnly, W, H, out);
}

/* ---- the GL framebuffer of the device stand-in (com.torderix.standin.ShadowGLES20) ----
 * draw() remembers, per GL thread, which view drew last; glReadPixels then gets that view's frame
 * (nothing when hidden), composed on demand, as GL gives it: rows bottom-up, bytes R,G,B,A. */

static __thread char drawn_id[256];
static __thread int drawn_w, drawn_h;

static void note_draw(JNIEnv *env, jstring id, int w, int h) {
    const char *c = (*env)->GetStringUTFChars(env, id, NULL);
    strncpy(drawn_id, c, sizeof(drawn_id) - 1);
    (*env)->ReleaseStringUTFChars(env, id, c);
    drawn_w = w; drawn_h = h;
}

JNIEXPORT void JNICALL Java_com_torderix_standin_ShadowGLES20_readFramebuffer(JNIEnv *env, jclass c, jint x, jint y, jint w, jint h, jbyteArray out) {
    if (w <= 0 || h <= 0 || drawn_w <= 0 || drawn_h <= 0 || out == NULL || (*env)->GetArrayLength(env, out) < (long) w * h * 4) return;
    State *s = NULL;
    pthread_mutex_lock(&mu);
    for (State *t = states; t; t = t->next) if (strcmp(t->id, drawn_id) == 0) s = t;
    Entry *hid = s ? find_entry(s, "hidden", -1, 0) : NULL;
    int hidden = hid && hid->f && hid->n > 0 && hid->f[0] != 0;
    pthread_mutex_unlock(&mu);
    if (s == NULL || hidden) return;
    jint *fb = malloc(sizeof(jint) * (long) drawn_w * drawn_h);
    compose_state(s, 0, drawn_w, drawn_h, fb);
    unsigned char *b = calloc((long) w * h, 4);
    for (int r = 0; r < h; r++) {
        int fy = drawn_h - 1 - (y + r);                  /* GL row y+r counts from the bottom */
        if (fy < 0 || fy >= drawn_h) continue;
        for (int col = 0; col < w; col++) {
            int fx = x + col;
            if (fx < 0 || fx >= drawn_w) continue;
            unsigned p = (unsigned) fb[(long) fy * drawn_w + fx];
            unsigned char *d = b + ((long) r * w + col) * 4;
            d[0] = (p >> 16) & 0xff; d[1] = (p >> 8) & 0xff; d[2] = p & 0xff; d[3] = (p >> 24) & 0xff;
        }
    }
    (*env)->SetByteArrayRegion(env, out, 0, w * h * 4, (jbyte *) b);
    free(b); free(fb);
}

S(void, exportFrames)(JNIEnv *env, jobject o, jstring id, jboolean fgOnly, jint w, jint h, jint fps, jint total, jobject producer, jobject session, jobject listener) {
    if (listener == NULL || w <= 0 || h <= 0) return;
    jclass lc = (*env)->GetObjectClass(env, listener);
    jmethodID up = (*env)->GetMethodID(env, lc, "updateProgress", "(Lcom/torderix/sdk/FPTordeRixExportSession;[IIIIIILjava/lang/String;)V");
    jint *buf = malloc(sizeof(jint) * (long) w * h);
    for (jint i = 0; i < total; i++) {
        if (producer != NULL) {
            ask_producer(env, id, producer, session, 0);
            if (!(*env)->ExceptionCheck(env)) ask_producer(env, id, producer, session, 1);
            if ((*env)->ExceptionCheck(env)) break;
        }
        compose(env, id, fgOnly, w, h, buf);
        jintArray px = (*env)->NewIntArray(env, w * h);
        if (px == NULL) break;
        (*env)->SetIntArrayRegion(env, px, 0, w * h, buf);
        (*env)->CallVoidMethod(env, listener, up, session, px, w, h, i, total, fps, NULL);
        (*env)->DeleteLocalRef(env, px);
        if ((*env)->ExceptionCheck(env)) break;
    }
    free(buf);
}

/* No app caller. Reports its progress per frame and ends with completion status -1: this stand-in
 * writes no video file. */
S(void, exportVideo)(JNIEnv *env, jobject o, jstring id, jstring path, jint w, jint h, jint fps, jint total, jobject session, jobject listener) {
    if (listener == NULL) return;
    jclass lc = (*env)->GetObjectClass(env, listener);
    jmethodID up = (*env)->GetMethodID(env, lc, "updateProgress", "(Lcom/torderix/sdk/FPTordeRixExportSession;F)V");
    jmethodID done = (*env)->GetMethodID(env, lc, "completion", "(Lcom/torderix/sdk/FPTordeRixExportSession;Ljava/lang/String;ILjava/lang/String;)V");
    for (jint i = 0; i < total; i++) {
        (*env)->CallVoidMethod(env, listener, up, session, (jfloat) (i + 1) / total);
        if ((*env)->ExceptionCheck(env)) return;
    }
    (*env)->CallVoidMethod(env, listener, done, session, path, (jint) -1, (*env)->NewStringUTF(env, "video export is not available"));
}

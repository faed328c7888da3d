/*
 * Stand-in for part of libFPTordeRixNative.so (the engine library is not available): the image
 * routines of BitmapToolJNI, MaskImageToolJNI and ColorCopyJNI computed for real on packed ARGB
 * int arrays, the TrackerJNI natives (drawTrackPoint as a scaled copy of the frame; the trackers
 * carry the initial corners/rectangle on through every frame, then call trackerDone) and
 * DepthJNI.estimateDepth (a luminance map; nothing in the app calls it).
 * A mask pixel counts as "green" when it is mostly opaque and green dominates red and blue, as the
 * mask views paint Color.GREEN and the segmenter writes argb(conf, 0, 255, 0).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>

static int is_green(jint p) {
    int a = (p >> 24) & 0xff, r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
    return a >= 128 && g >= 128 && g > r + 32 && g > b + 32;
}

/* Copies a Java int array of at least n entries; NULL when the array is missing or short. */
static jint *get_ints(JNIEnv *env, jintArray a, long n) {
    if (a == NULL || n <= 0 || (*env)->GetArrayLength(env, a) < n) return NULL;
    jint *p = malloc(sizeof(jint) * n);
    (*env)->GetIntArrayRegion(env, a, 0, (jsize) n, p);
    return p;
}

static jintArray to_java(JNIEnv *env, const jint *p, long n) {
    jintArray r = (*env)->NewIntArray(env, (jsize) n);
    if (r != NULL && n > 0) (*env)->SetIntArrayRegion(env, r, 0, (jsize) n, p);
    return r;
}

/* keepOutside == 0: image kept where the mask is green; otherwise kept where it is not. */
static jintArray cut_by_green(JNIEnv *env, jintArray image, jintArray mask, jint w, jint h, int keepOutside) {
    long n = (long) w * h;
    jint *img = get_ints(env, image, n), *m = get_ints(env, mask, n);
    jintArray r = NULL;
    if (img && m) {
        for (long i = 0; i < n; i++)
            if (is_green(m[i]) == keepOutside) img[i] = 0;
        r = to_java(env, img, n);
    }
    free(img); free(m);
    return r;
}

/* Crop of the image cut by the mask to the green bounding box; NULL when the mask has no green. */
static jobject cut_to_small_rect(JNIEnv *env, const char *cls, jintArray image, jintArray mask, jint w, jint h) {
    long n = (long) w * h;
    jint *img = get_ints(env, image, n), *m = get_ints(env, mask, n);
    jobject res = NULL;
    if (img && m) {
        int minx = w, miny = h, maxx = -1, maxy = -1;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                if (is_green(m[(long) y * w + x])) {
                    if (x < minx) minx = x; if (x > maxx) maxx = x;
                    if (y < miny) miny = y; if (y > maxy) maxy = y;
                }
        if (maxx >= 0) {
            int cw = maxx - minx + 1, ch = maxy - miny + 1;
            jint *out = malloc(sizeof(jint) * (long) cw * ch);
            for (int y = 0; y < ch; y++)
                for (int x = 0; x < cw; x++) {
                    long i = (long) (y + miny) * w + x + minx;
                    out[(long) y * cw + x] = is_green(m[i]) ? img[i] : 0;
                }
            jclass c = (*env)->FindClass(env, cls);
            res = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
            (*env)->SetObjectField(env, res, (*env)->GetFieldID(env, c, "data", "[I"), to_java(env, out, (long) cw * ch));
            (*env)->SetIntField(env, res, (*env)->GetFieldID(env, c, "width", "I"), cw);
            (*env)->SetIntField(env, res, (*env)->GetFieldID(env, c, "height", "I"), ch);
            (*env)->SetIntField(env, res, (*env)->GetFieldID(env, c, "leftTopX", "I"), minx);
            (*env)->SetIntField(env, res, (*env)->GetFieldID(env, c, "leftTopY", "I"), miny);
            free(out);
        }
    }
    free(img); free(m);
    return res;
}

/* Draws a (aW x aH) into a copy of b (bW x bH) at (x, y), clipped; the result has b's size.
 * Transparent pixels of a leave b showing. */
static jintArray paste(JNIEnv *env, jintArray a, jintArray b, jint aW, jint aH, jint bW, jint bH, jint px, jint py) {
    jint *src = get_ints(env, a, (long) aW * aH), *dst = get_ints(env, b, (long) bW * bH);
    jintArray r = NULL;
    if (src && dst) {
        for (int y = 0; y < aH; y++) {
            int ty = y + py;
            if (ty < 0 || ty >= bH) continue;
            for (int x = 0; x < aW; x++) {
                int tx = x + px;
                if (tx < 0 || tx >= bW) continue;
                jint p = src[(long) y * aW + x];
                if (((p >> 24) & 0xff) != 0) dst[(long) ty * bW + tx] = p;
            }
        }
        r = to_java(env, dst, (long) bW * bH);
    }
    free(src); free(dst);
    return r;
}

/* Keeps the largest 8-connected green region; every other pixel becomes 0. */
static jintArray keep_largest(JNIEnv *env, jintArray mask, jint w, jint h) {
    long n = (long) w * h;
    jint *m = get_ints(env, mask, n);
    if (!m) return NULL;
    int *label = calloc(n, sizeof(int));
    long *stack = malloc(sizeof(long) * n);
    int cur = 0, best = 0; long bestSize = 0;
    for (long s = 0; s < n; s++) {
        if (label[s] || !is_green(m[s])) continue;
        long top = 0, size = 0;
        label[s] = ++cur; stack[top++] = s;
        while (top) {
            long i = stack[--top]; size++;
            int x = (int) (i % w), y = (int) (i / w);
            for (int dy = -1; dy <= 1; dy++)
                for (int dx = -1; dx <= 1; dx++) {
                    int nx = x + dx, ny = y + dy;
                    if (nx < 0 || ny < 0 || nx >= w || ny >= h) continue;
                    long j = (long) ny * w + nx;
                    if (!label[j] && is_green(m[j])) { label[j] = cur; stack[top++] = j; }
                }
        }
        if (size > bestSize) { bestSize = size; best = cur; }
    }
    for (long i = 0; i < n; i++) if (label[i] != best || best == 0) m[i] = 0;
    jintArray r = to_java(env, m, n);
    free(m); free(label); free(stack);
    return r;
}

/* Dilates the green area by px pixels (square neighbourhood, separable); grown pixels become
 * opaque green, the rest keep their value. A missing mask gives an empty (transparent) one. */
static jintArray expand(JNIEnv *env, jintArray mask, jint w, jint h, jint px) {
    long n = (long) w * h;
    if (n <= 0) return (*env)->NewIntArray(env, 0);
    jint *m = get_ints(env, mask, n);
    if (!m) m = calloc(n, sizeof(jint));
    unsigned char *g = malloc(n), *t = malloc(n);
    for (long i = 0; i < n; i++) g[i] = (unsigned char) is_green(m[i]);
    if (px < 0) px = 0;
    for (int y = 0; y < h; y++) {          /* horizontal pass: running count over the window */
        const unsigned char *row = g + (long) y * w;
        int cnt = 0;
        for (int x = 0; x < px && x < w; x++) cnt += row[x];
        for (int x = 0; x < w; x++) {
            if (x + px < w) cnt += row[x + px];
            if (x - px - 1 >= 0) cnt -= row[x - px - 1];
            t[(long) y * w + x] = cnt > 0;
        }
    }
    for (int x = 0; x < w; x++) {          /* vertical pass */
        int cnt = 0;
        for (int y = 0; y < px && y < h; y++) cnt += t[(long) y * w + x];
        for (int y = 0; y < h; y++) {
            if (y + px < h) cnt += t[(long) (y + px) * w + x];
            if (y - px - 1 >= 0) cnt -= t[(long) (y - px - 1) * w + x];
            if (cnt > 0 && !g[(long) y * w + x]) m[(long) y * w + x] = (jint) 0xFF00FF00;
        }
    }
    jintArray r = to_java(env, m, n);
    free(m); free(g); free(t);
    return r;
}

/* ---------------- BitmapToolJNI ---------------- */

/* The app passes 0 to keep the image inside the green mask and 1 to keep it outside. */
JNIEXPORT jintArray JNICALL Java_com_torderix_sdk_BitmapToolJNI_cutByGreenMaskNative(JNIEnv *env, jclass c, jintArray image, jintArray mask, jint w, jint h, jint threshold) {
    return cut_by_green(env, image, mask, w, h, threshold == 1);
}

JNIEXPORT jobject JNICALL Java_com_torderix_sdk_BitmapToolJNI_cutToSmallRectByGreenMaskNative(JNIEnv *env, jclass c, jintArray image, jintArray mask, jint w, jint h, jint threshold) {
    return cut_to_small_rect(env, "com/torderix/sdk/BitmapToolJNI$CutResult", image, mask, w, h);
}

JNIEXPORT jintArray JNICALL Java_com_torderix_sdk_BitmapToolJNI_pasteImageNative(JNIEnv *env, jclass c, jintArray a, jintArray b, jint aW, jint aH, jint bW, jint bH, jint x, jint y) {
    return paste(env, a, b, aW, aH, bW, bH, x, y);
}

JNIEXPORT jintArray JNICALL Java_com_torderix_sdk_BitmapToolJNI_keepLargestGreenRegionNative(JNIEnv *env, jclass c, jintArray mask, jint w, jint h) {
    return keep_largest(env, mask, w, h);
}

JNIEXPORT jintArray JNICALL Java_com_torderix_sdk_BitmapToolJNI_expandMask(JNIEnv *env, jclass c, jintArray mask, jint w, jint h, jint px) {
    return expand(env, mask, w, h, px);
}

/* Flattens the depth map to the depth found at the given pixel (clamped into the image), keeping
 * each pixel's alpha, so the swaying layer moves as one plane. */
JNIEXPORT jintArray JNICALL Java_com_torderix_sdk_BitmapToolJNI_flattenedSwayDepthImage(JNIEnv *env, jclass c, jintArray image, jint w, jint h, jobject point) {
    long n = (long) w * h;
    if (n <= 0) return (*env)->NewIntArray(env, 0);
    jint *d = get_ints(env, image, n);
    if (!d) d = calloc(n, sizeof(jint));
    int px = 0, py = 0;
    if (point != NULL) {
        jclass pc = (*env)->GetObjectClass(env, point);
        px = (*env)->GetIntField(env, point, (*env)->GetFieldID(env, pc, "x", "I"));
        py = (*env)->GetIntField(env, point, (*env)->GetFieldID(env, pc, "y", "I"));
    }
    px = px < 0 ? 0 : (px >= w ? w - 1 : px);
    py = py < 0 ? 0 : (py >= h ? h - 1 : py);
    jint rgb = d[(long) py * w + px] & 0x00FFFFFF;
    for (long i = 0; i < n; i++) d[i] = (d[i] & (jint) 0xFF000000) | rgb;
    jintArray r = to_java(env, d, n);
    free(d);
    return r;
}

/* Corners of the green bounding box in GL-normalised space (x, y in [-1, 1], y up), in the order
 * top-left, top-right, bottom-right, bottom-left; the whole image when there is no green. */
JNIEXPORT jfloatArray JNICALL Java_com_torderix_sdk_BitmapToolJNI_calculateMaskRange(JNIEnv *env, jclass c, jintArray mask, jint w, jint h) {
    long n = (long) w * h;
    jint *m = get_ints(env, mask, n);
    int minx = 0, miny = 0, maxx = w, maxy = h;
    if (m) {
        int x0 = w, y0 = h, x1 = -1, y1 = -1;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                if (is_green(m[(long) y * w + x])) {
                    if (x < x0) x0 = x; if (x > x1) x1 = x;
                    if (y < y0) y0 = y; if (y > y1) y1 = y;
                }
        if (x1 >= 0) { minx = x0; miny = y0; maxx = x1 + 1; maxy = y1 + 1; }
        free(m);
    }
    float l = w > 0 ? 2.0f * minx / w - 1 : -1, r = w > 0 ? 2.0f * maxx / w - 1 : 1;
    float t = h > 0 ? 1 - 2.0f * miny / h : 1, b = h > 0 ? 1 - 2.0f * maxy / h : -1;
    float v[8] = { l, t, r, t, r, b, l, b };
    jfloatArray res = (*env)->NewFloatArray(env, 8);
    (*env)->SetFloatArrayRegion(env, res, 0, 8, v);
    return res;
}

/* ---------------- MaskImageToolJNI ---------------- */

JNIEXPORT jintArray JNICALL Java_com_torderix_sdk_MaskImageToolJNI_cutByGreenMaskNative(JNIEnv *env, jclass c, jintArray image, jintArray mask, jint w, jint h, jint margin) {
    return cut_by_green(env, image, mask, w, h, 0);
}

JNIEXPORT jintArray JNICALL Java_com_torderix_sdk_MaskImageToolJNI_pasteImageNative(JNIEnv *env, jclass c, jintArray bg, jintArray img, jint bgW, jint bgH, jint imgW, jint imgH, jint x, jint y) {
    return paste(env, img, bg, imgW, imgH, bgW, bgH, x, y);
}

JNIEXPORT jobject JNICALL Java_com_torderix_sdk_MaskImageToolJNI_cutToSmallRectByGreenMaskNative(JNIEnv *env, jclass c, jintArray image, jintArray mask, jint w, jint h, jint margin) {
    return cut_to_small_rect(env, "com/torderix/sdk/MaskImageToolJNI$CutResult", image, mask, w, h);
}

/* Union of two masks: green where either is green. */
JNIEXPORT jintArray JNICALL Java_com_torderix_sdk_MaskImageToolJNI_mergeMasksNative(JNIEnv *env, jclass c, jintArray m1, jintArray m2, jint w, jint h) {
    long n = (long) w * h;
    jint *a = get_ints(env, m1, n), *b = get_ints(env, m2, n);
    jintArray r = NULL;
    if (a && b) {
        for (long i = 0; i < n; i++) if (!is_green(a[i]) && is_green(b[i])) a[i] = b[i];
        r = to_java(env, a, n);
    }
    free(a); free(b);
    return r;
}

JNIEXPORT jintArray JNICALL Java_com_torderix_sdk_MaskImageToolJNI_expandMaskNative(JNIEnv *env, jclass c, jintArray mask, jint w, jint h, jint layers) {
    return expand(env, mask, w, h, layers);
}

JNIEXPORT jintArray JNICALL Java_com_torderix_sdk_MaskImageToolJNI_keepLargestGreenRegionNative(JNIEnv *env, jclass c, jintArray mask, jint w, jint h) {
    return keep_largest(env, mask, w, h);
}

/* Feathers the mask edge: alpha becomes the 3x3 box average of the pixels' alpha. */
JNIEXPORT jintArray JNICALL Java_com_torderix_sdk_MaskImageToolJNI_smoothMaskEdgesNative(JNIEnv *env, jclass c, jintArray mask, jint w, jint h) {
    long n = (long) w * h;
    jint *m = get_ints(env, mask, n);
    if (!m) return NULL;
    jint *o = malloc(sizeof(jint) * n);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int sum = 0, cnt = 0;
            for (int dy = -1; dy <= 1; dy++)
                for (int dx = -1; dx <= 1; dx++) {
                    int nx = x + dx, ny = y + dy;
                    if (nx < 0 || ny < 0 || nx >= w || ny >= h) continue;
                    sum += (m[(long) ny * w + nx] >> 24) & 0xff; cnt++;
                }
            long i = (long) y * w + x;
            o[i] = (m[i] & 0x00FFFFFF) | ((jint) (sum / cnt) << 24);
        }
    jintArray r = to_java(env, o, n);
    free(m); free(o);
    return r;
}

/* ---------------- ColorCopyJNI ---------------- */

/* Means of R, G, B then their standard deviations (0..255); six zeros for no pixels. */
JNIEXPORT jdoubleArray JNICALL Java_com_torderix_sdk_ColorCopyJNI_meanStdDev(JNIEnv *env, jobject self, jintArray image, jint w, jint h) {
    double v[6] = { 0, 0, 0, 0, 0, 0 };
    long n = (long) w * h;
    jint *p = get_ints(env, image, n);
    if (p) {
        double s[3] = { 0, 0, 0 }, s2[3] = { 0, 0, 0 };
        for (long i = 0; i < n; i++)
            for (int k = 0; k < 3; k++) {
                double c = (p[i] >> (16 - 8 * k)) & 0xff;
                s[k] += c; s2[k] += c * c;
            }
        for (int k = 0; k < 3; k++) {
            v[k] = s[k] / n;
            double var = s2[k] / n - v[k] * v[k];
            v[3 + k] = var > 0 ? sqrt(var) : 0;
        }
        free(p);
    }
    jdoubleArray r = (*env)->NewDoubleArray(env, 6);
    (*env)->SetDoubleArrayRegion(env, r, 0, 6, v);
    return r;
}

/* ---------------- DepthJNI ---------------- */

/* Brightness of each pixel (mean of its three colour bytes, so the byte order does not matter) as
 * an opaque grey depth value (near = bright). */
JNIEXPORT jintArray JNICALL Java_com_torderix_sdk_DepthJNI_estimateDepth(JNIEnv *env, jobject self, jintArray bgra, jint w, jint h, jstring model, jintArray out) {
    long n = (long) w * h;
    jint *p = get_ints(env, bgra, n);
    if (!p) return NULL;
    for (long i = 0; i < n; i++) {
        int l = (((p[i] >> 16) & 0xff) + ((p[i] >> 8) & 0xff) + (p[i] & 0xff)) / 3;
        p[i] = (jint) 0xFF000000 | (l << 16) | (l << 8) | l;
    }
    if (out != NULL && (*env)->GetArrayLength(env, out) >= n) (*env)->SetIntArrayRegion(env, out, 0, (jsize) n, p);
    jintArray r = to_java(env, p, n);
    free(p);
    return r;
}

/* ---------------- TrackerJNI ---------------- */

/* The app passes (frame, inW, inH, outW, outH, maxPoints, quality): the frame scaled to outW x outH,
 * turned a quarter clockwise first when the output's orientation differs from the frame's. */
JNIEXPORT jintArray JNICALL Java_com_torderix_sdk_TrackerJNI_drawTrackPoint(JNIEnv *env, jobject self, jintArray pixels, jint w, jint h, jint outW, jint outH, jint maxPoints, jdouble quality) {
    long on = (long) outW * outH;
    if (on <= 0) return (*env)->NewIntArray(env, 0);
    jint *src = get_ints(env, pixels, (long) w * h);
    jint *o = calloc(on, sizeof(jint));
    if (src) {
        int rotate = (w > h) != (outW > outH) && w != h && outW != outH;
        int rw = rotate ? h : w, rh = rotate ? w : h;       /* size after turning */
        for (int y = 0; y < outH; y++)
            for (int x = 0; x < outW; x++) {
                int sx = (int) ((long) x * rw / outW), sy = (int) ((long) y * rh / outH);
                /* turned clockwise: turned (sx, sy) comes from source (sy, h-1-sx) */
                o[(long) y * outW + x] = rotate ? src[(long) (h - 1 - sx) * w + sy] : src[(long) sy * w + sx];
            }
        free(src);
    }
    jintArray r = to_java(env, o, on);
    free(o);
    return r;
}

/* The app passes the frames folder, and for (startTime, endTime) the first and last frame index:
 * every frame reports the initial corners, then trackerDone. The output corners get the initial ones. */
JNIEXPORT void JNICALL Java_com_torderix_sdk_TrackerJNI_videoPlaneTracking(JNIEnv *env, jobject self, jstring path, jint originalW, jint originalH, jint startFrame, jint endFrame, jlong startTime, jlong endTime, jfloatArray iniPoints, jfloatArray outPoints, jboolean savePrev, jint maxPoints, jdouble quality, jint minDistance, jobject listener) {
    jclass lc = (*env)->GetObjectClass(env, listener);
    jmethodID up = (*env)->GetMethodID(env, lc, "updateProgress", "(Lcom/torderix/sdk/TrackerJNI;[F[IIIILjava/lang/String;)V");
    jmethodID done = (*env)->GetMethodID(env, lc, "trackerDone", "(Lcom/torderix/sdk/TrackerJNI;)V");
    float pts[8] = { 0 };
    int np = iniPoints ? (*env)->GetArrayLength(env, iniPoints) : 0;
    if (np > 8) np = 8;
    if (np > 0) (*env)->GetFloatArrayRegion(env, iniPoints, 0, np, pts);
    if (outPoints != NULL) {
        int no = (*env)->GetArrayLength(env, outPoints);
        (*env)->SetFloatArrayRegion(env, outPoints, 0, no < 8 ? no : 8, pts);
    }
    for (jlong f = startTime; f <= endTime; f++) {
        jfloatArray p = (*env)->NewFloatArray(env, 8);
        (*env)->SetFloatArrayRegion(env, p, 0, 8, pts);
        (*env)->CallVoidMethod(env, listener, up, self, p, NULL, 0, 0, (jint) f, NULL);
        (*env)->DeleteLocalRef(env, p);
        if ((*env)->ExceptionCheck(env)) return;
    }
    (*env)->CallVoidMethod(env, listener, done, self);
}

/* Every frame from startFrame to endFrame (by trackStep) reports the initial rectangle unmoved. */
JNIEXPORT void JNICALL Java_com_torderix_sdk_TrackerJNI_videoObjectTracking_12d(JNIEnv *env, jobject self, jstring path, jint originalW, jint originalH, jint startFrame, jint endFrame, jlong startTime, jlong endTime, jint trackStep, jfloat x1, jfloat y1, jfloat x2, jfloat y2, jint maxPoints, jdouble quality, jint minDistance, jobject listener) {
    jclass lc = (*env)->GetObjectClass(env, listener);
    jmethodID up = (*env)->GetMethodID(env, lc, "updateProgress", "(Lcom/torderix/sdk/TrackerJNI;FFFFFFFFF[IIIILjava/lang/String;)V");
    jmethodID done = (*env)->GetMethodID(env, lc, "trackerDone", "(Lcom/torderix/sdk/TrackerJNI;)V");
    jstring empty = (*env)->NewStringUTF(env, "");
    if (trackStep < 1) trackStep = 1;
    for (jint f = startFrame; f <= endFrame; f += trackStep) {
        (*env)->CallVoidMethod(env, listener, up, self, x1, y1, x2, y2, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, NULL, 0, 0, f, empty);
        if ((*env)->ExceptionCheck(env)) return;
    }
    (*env)->CallVoidMethod(env, listener, done, self);
}

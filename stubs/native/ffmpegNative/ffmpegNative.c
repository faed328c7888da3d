/*
 * Stand-in for libffmpegNative.so (the app's video library, which is not available).
 * Natives of com.torderix.demo.Foundation.NativeFileIO, NativeYUVImage, SoftVideoDecoder and
 * VideoX264Encoder.
 * Pixel files and YUV images are handled here; decoding and encoding hand on to FFmpeg
 * (libavformat/libavcodec/libswscale, H.264 through libx264, AAC through FFmpeg's encoder).
 *
 * File formats written and read here:
 *   YUV frame file (NativeYUVImage.saveToFile):  int32 'FPYV', int32 w, int32 h, then I420 planes
 *     Y (w*h), U and V ((w+1)/2 * (h+1)/2 each), not compressed.
 *   Pixel file (NativeFileIO.writeToFile):       int32 'FPAR', int32 w, int32 h, then w*h ARGB ints.
 * Objects made for a Java instance are kept under that instance's id string.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <math.h>

#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>
#include <libavutil/imgutils.h>
#include <libavutil/display.h>
#include <libavutil/channel_layout.h>
#include <libavutil/opt.h>
#include <libavutil/log.h>

#define MAGIC_YUV 0x56595046 /* "FPYV" */
#define MAGIC_ARGB 0x52415046 /* "FPAR" */

/* ------------------------------------------------------------------ registry by id */

typedef struct Entry {
    char *id;
    int kind;
    void *obj;
    struct Entry *next;
} Entry;

enum { KIND_YUV = 1, KIND_DECODER = 2, KIND_ENCODER = 3 };

static Entry *g_entries = NULL;

__attribute__((constructor)) static void quiet_ffmpeg(void) { av_log_set_level(AV_LOG_ERROR); }
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static void reg_put(const char *id, int kind, void *obj) {
    Entry *e = calloc(1, sizeof(Entry));
    e->id = strdup(id);
    e->kind = kind;
    e->obj = obj;
    pthread_mutex_lock(&g_lock);
    e->next = g_entries;
    g_entries = e;
    pthread_mutex_unlock(&g_lock);
}

static void *reg_get(const char *id, int kind) {
    void *obj = NULL;
    pthread_mutex_lock(&g_lock);
    for (Entry *e = g_entries; e; e = e->next) {
        if (e->kind == kind && strcmp(e->id, id) == 0) { obj = e->obj; break; }
    }
    pthread_mutex_unlock(&g_lock);
    return obj;
}

/* removes the entry and hands its object back (NULL when there is none) */
static void *reg_take(const char *id, int kind) {
    void *obj = NULL;
    pthread_mutex_lock(&g_lock);
    for (Entry **pp = &g_entries; *pp; pp = &(*pp)->next) {
        Entry *e = *pp;
        if (e->kind == kind && strcmp(e->id, id) == 0) {
            obj = e->obj;
            *pp = e->next;
            free(e->id);
            free(e);
            break;
        }
    }
    pthread_mutex_unlock(&g_lock);
    return obj;
}

static char *jstr(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

/* ------------------------------------------------------------------ YUV images */

typedef struct {
    int w, h;
    uint8_t *y, *u, *v; /* I420, chroma (w+1)/2 x (h+1)/2 */
} Yuv;

static int cw_of(int w) { return (w + 1) / 2; }

static Yuv *yuv_alloc(int w, int h) {
    if (w <= 0 || h <= 0) return NULL;
    Yuv *img = calloc(1, sizeof(Yuv));
    img->w = w; img->h = h;
    size_t cs = (size_t)cw_of(w) * cw_of(h);
    img->y = malloc((size_t)w * h);
    img->u = malloc(cs);
    img->v = malloc(cs);
    return img;
}

static void yuv_free(Yuv *img) {
    if (!img) return;
    free(img->y); free(img->u); free(img->v); free(img);
}

static void yuv_replace(const char *id, Yuv *img) {
    yuv_free(reg_take(id, KIND_YUV));
    if (img) reg_put(id, KIND_YUV, img);
}

static int yuv_write(const Yuv *img, const char *path) {
    FILE *f = fopen(path, "wb");
    if (!f) return -1;
    int32_t head[3] = { MAGIC_YUV, img->w, img->h };
    size_t cs = (size_t)cw_of(img->w) * cw_of(img->h);
    int ok = fwrite(head, sizeof(head), 1, f) == 1
             && fwrite(img->y, 1, (size_t)img->w * img->h, f) == (size_t)img->w * img->h
             && fwrite(img->u, 1, cs, f) == cs
             && fwrite(img->v, 1, cs, f) == cs;
    fclose(f);
    return ok ? 0 : -1;
}

static Yuv *yuv_read(const char *path) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    int32_t head[3];
    Yuv *img = NULL;
    if (fread(head, sizeof(head), 1, f) == 1 && head[0] == MAGIC_YUV && head[1] > 0 && head[2] > 0
        && head[1] < 65536 && head[2] < 65536) {
        img = yuv_alloc(head[1], head[2]);
        size_t cs = (size_t)cw_of(img->w) * cw_of(img->h);
        if (fread(img->y, 1, (size_t)img->w * img->h, f) != (size_t)img->w * img->h
            || fread(img->u, 1, cs, f) != cs || fread(img->v, 1, cs, f) != cs) {
            yuv_free(img);
            img = NULL;
        }
    }
    fclose(f);
    return img;
}

/* scales between two images of any size and pixel layout through libswscale */
static int sws_convert(const uint8_t *const src[4], const int src_stride[4], int sw, int sh, enum AVPixelFormat sf,
                       uint8_t *const dst[4], const int dst_stride[4], int dw, int dh, enum AVPixelFormat df) {
    struct SwsContext *c = sws_getContext(sw, sh, sf, dw, dh, df, SWS_BILINEAR, NULL, NULL, NULL);
    if (!c) return -1;
    sws_scale(c, src, src_stride, 0, sh, dst, dst_stride);
    sws_freeContext(c);
    return 0;
}

static Yuv *yuv_scaled(const Yuv *img, int dw, int dh) {
    Yuv *out = yuv_alloc(dw, dh);
    if (!out) return NULL;
    const uint8_t *src[4] = { img->y, img->u, img->v, NULL };
    int ss[4] = { img->w, cw_of(img->w), cw_of(img->w), 0 };
    uint8_t *dst[4] = { out->y, out->u, out->v, NULL };
    int ds[4] = { dw, cw_of(dw), cw_of(dw), 0 };
    if (sws_convert(src, ss, img->w, img->h, AV_PIX_FMT_YUV420P, dst, ds, dw, dh, AV_PIX_FMT_YUV420P) < 0) {
        yuv_free(out);
        return NULL;
    }
    return out;
}

/* native-endian 0xAARRGGBB ints, as android.graphics.Bitmap takes them */
static int yuv_to_argb(const Yuv *img, uint32_t *argb) {
    const uint8_t *src[4] = { img->y, img->u, img->v, NULL };
    int ss[4] = { img->w, cw_of(img->w), cw_of(img->w), 0 };
    uint8_t *dst[4] = { (uint8_t *)argb, NULL, NULL, NULL };
    int ds[4] = { img->w * 4, 0, 0, 0 };
    return sws_convert(src, ss, img->w, img->h, AV_PIX_FMT_YUV420P, dst, ds, img->w, img->h, AV_PIX_FMT_RGB32);
}

JNIEXPORT jint JNICALL Java_com_torderix_demo_Foundation_NativeYUVImage_NativeYUVImage(
        JNIEnv *env, jobject thiz, jstring jid, jbyteArray jy, jint yStride, jbyteArray ju, jint uStride,
        jbyteArray jv, jint vStride, jint pixelStride, jint w, jint h) {
    char *id = jstr(env, jid);
    Yuv *img = yuv_alloc(w, h);
    if (!img || !jy || !ju || !jv) { free(id); yuv_free(img); return -1; }
    jsize ly = (*env)->GetArrayLength(env, jy), lu = (*env)->GetArrayLength(env, ju), lv = (*env)->GetArrayLength(env, jv);
    jbyte *py = (*env)->GetByteArrayElements(env, jy, NULL);
    jbyte *pu = (*env)->GetByteArrayElements(env, ju, NULL);
    jbyte *pv = (*env)->GetByteArrayElements(env, jv, NULL);
    for (int r = 0; r < h; r++)
        for (int c = 0; c < w; c++) {
            long i = (long)r * yStride + c;
            img->y[(size_t)r * w + c] = i < ly ? (uint8_t)py[i] : 0;
        }
    int cw = cw_of(w), ch = cw_of(h);
    if (pixelStride <= 0) pixelStride = 1;
    for (int r = 0; r < ch; r++)
        for (int c = 0; c < cw; c++) {
            long iu = (long)r * uStride + (long)c * pixelStride;
            long iv = (long)r * vStride + (long)c * pixelStride;
            img->u[(size_t)r * cw + c] = iu < lu ? (uint8_t)pu[iu] : 128;
            img->v[(size_t)r * cw + c] = iv < lv ? (uint8_t)pv[iv] : 128;
        }
    (*env)->ReleaseByteArrayElements(env, jy, py, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, ju, pu, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, jv, pv, JNI_ABORT);
    yuv_replace(id, img);
    free(id);
    return 0;
}

/* reads a frame file; returns {width, height}, {0, 0} when it cannot be read */
JNIEXPORT jintArray JNICALL Java_com_torderix_demo_Foundation_NativeYUVImage_NativeYUVImage2(
        JNIEnv *env, jobject thiz, jstring jid, jstring jpath) {
    char *id = jstr(env, jid), *path = jstr(env, jpath);
    Yuv *img = yuv_read(path);
    jint size[2] = { img ? img->w : 0, img ? img->h : 0 };
    yuv_replace(id, img);
    free(id); free(path);
    jintArray r = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, r, 0, 2, size);
    return r;
}

JNIEXPORT void JNICALL Java_com_torderix_demo_Foundation_NativeYUVImage_release(JNIEnv *env, jobject thiz, jstring jid) {
    char *id = jstr(env, jid);
    yuv_free(reg_take(id, KIND_YUV));
    free(id);
}

JNIEXPORT void JNICALL Java_com_torderix_demo_Foundation_NativeYUVImage_saveToFile(JNIEnv *env, jobject thiz, jstring jid, jstring jpath) {
    char *id = jstr(env, jid), *path = jstr(env, jpath);
    Yuv *img = reg_get(id, KIND_YUV);
    if (img) yuv_write(img, path);
    free(id); free(path);
}

JNIEXPORT void JNICALL Java_com_torderix_demo_Foundation_NativeYUVImage_saveScaleToFile(
        JNIEnv *env, jobject thiz, jstring jid, jstring jpath, jint sw, jint sh) {
    char *id = jstr(env, jid), *path = jstr(env, jpath);
    Yuv *img = reg_get(id, KIND_YUV);
    if (img) {
        Yuv *s = yuv_scaled(img, sw, sh);
        if (s) { yuv_write(s, path); yuv_free(s); }
    }
    free(id); free(path);
}

JNIEXPORT jintArray JNICALL Java_com_torderix_demo_Foundation_NativeYUVImage_argb(JNIEnv *env, jobject thiz, jstring jid) {
    char *id = jstr(env, jid);
    Yuv *img = reg_get(id, KIND_YUV);
    free(id);
    if (!img) return NULL;
    size_t n = (size_t)img->w * img->h;
    uint32_t *px = malloc(n * 4);
    yuv_to_argb(img, px);
    jintArray r = (*env)->NewIntArray(env, (jsize)n);
    (*env)->SetIntArrayRegion(env, r, 0, (jsize)n, (const jint *)px);
    free(px);
    return r;
}

/* ------------------------------------------------------------------ pixel files (NativeFileIO) */

static void write_pixels(const char *path, const jint *px, int w, int h) {
    FILE *f = fopen(path, "wb");
    if (!f) return;
    int32_t head[3] = { MAGIC_ARGB, w, h };
    fwrite(head, sizeof(head), 1, f);
    fwrite(px, 4, (size_t)w * h, f);
    fclose(f);
}

static int read_head(FILE *f, int32_t head[3]) {
    return fread(head, 4 * 3, 1, f) == 1 && head[0] == MAGIC_ARGB && head[1] > 0 && head[2] > 0
           && head[1] < 65536 && head[2] < 65536;
}

JNIEXPORT void JNICALL Java_com_torderix_demo_Foundation_NativeFileIO_writeToFile(
        JNIEnv *env, jclass cls, jintArray jpx, jint w, jint h, jstring jpath) {
    if (!jpx || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, jpx) < (jsize)w * h) return;
    char *path = jstr(env, jpath);
    jint *px = (*env)->GetIntArrayElements(env, jpx, NULL);
    write_pixels(path, px, w, h);
    (*env)->ReleaseIntArrayElements(env, jpx, px, JNI_ABORT);
    free(path);
}

JNIEXPORT void JNICALL Java_com_torderix_demo_Foundation_NativeFileIO_writeScaleToFile(
        JNIEnv *env, jclass cls, jintArray jpx, jint w, jint h, jint sw, jint sh, jstring jpath) {
    if (!jpx || w <= 0 || h <= 0 || sw <= 0 || sh <= 0 || (*env)->GetArrayLength(env, jpx) < (jsize)w * h) return;
    char *path = jstr(env, jpath);
    jint *px = (*env)->GetIntArrayElements(env, jpx, NULL);
    jint *out = malloc((size_t)sw * sh * 4);
    const uint8_t *src[4] = { (const uint8_t *)px, NULL, NULL, NULL };
    int ss[4] = { w * 4, 0, 0, 0 };
    uint8_t *dst[4] = { (uint8_t *)out, NULL, NULL, NULL };
    int ds[4] = { sw * 4, 0, 0, 0 };
    if (sws_convert(src, ss, w, h, AV_PIX_FMT_RGB32, dst, ds, sw, sh, AV_PIX_FMT_RGB32) == 0)
        write_pixels(path, out, sw, sh);
    free(out);
    (*env)->ReleaseIntArrayElements(env, jpx, px, JNI_ABORT);
    free(path);
}

JNIEXPORT jintArray JNICALL Java_com_torderix_demo_Foundation_NativeFileIO_readPixelsFromFile(JNIEnv *env, jclass cls, jstring jpath) {
    char *path = jstr(env, jpath);
    FILE *f = fopen(path, "rb");
    free(path);
    if (!f) return NULL;
    int32_t head[3];
    jintArray r = NULL;
    if (read_head(f, head)) {
        size_t n = (size_t)head[1] * head[2];
        jint *px = malloc(n * 4);
        if (fread(px, 4, n, f) == n) {
            r = (*env)->NewIntArray(env, (jsize)n);
            (*env)->SetIntArrayRegion(env, r, 0, (jsize)n, px);
        }
        free(px);
    }
    fclose(f);
    return r;
}

/* returns {width, height} of a pixel file, null when there is none */
JNIEXPORT jintArray JNICALL Java_com_torderix_demo_Foundation_NativeFileIO_readPixelsSizeFromFile(JNIEnv *env, jclass cls, jstring jpath) {
    char *path = jstr(env, jpath);
    FILE *f = fopen(path, "rb");
    free(path);
    if (!f) return NULL;
    int32_t head[3];
    jintArray r = NULL;
    if (read_head(f, head)) {
        jint size[2] = { head[1], head[2] };
        r = (*env)->NewIntArray(env, 2);
        (*env)->SetIntArrayRegion(env, r, 0, 2, size);
    }
    fclose(f);
    return r;
}

/* ------------------------------------------------------------------ stream facts */

#include "stream_facts.h"

/* ------------------------------------------------------------------ SoftVideoDecoder */

typedef struct {
    AVFormatContext *fmt;
    AVCodecContext *dec;
    int stream;
    int rotation;
    double fps;
    int64_t duration_us;
    int width, height; /* upright */
    int have_thumbnail;
} Decoder;

static void decoder_close(Decoder *d) {
    if (!d) return;
    if (d->dec) avcodec_free_context(&d->dec);
    if (d->fmt) avformat_close_input(&d->fmt);
}

JNIEXPORT jint JNICALL Java_com_torderix_demo_Foundation_SoftVideoDecoder_initDecoder(JNIEnv *env, jobject thiz, jstring jid, jstring jpath) {
    char *id = jstr(env, jid), *path = jstr(env, jpath);
    Decoder *old = reg_take(id, KIND_DECODER);
    if (old) { decoder_close(old); free(old); }
    Decoder *d = calloc(1, sizeof(Decoder));
    int ret = avformat_open_input(&d->fmt, path, NULL, NULL);
    if (ret >= 0) ret = avformat_find_stream_info(d->fmt, NULL);
    const AVCodec *codec = NULL;
    if (ret >= 0) ret = d->stream = av_find_best_stream(d->fmt, AVMEDIA_TYPE_VIDEO, -1, -1, &codec, 0);
    if (ret >= 0) {
        AVStream *st = d->fmt->streams[d->stream];
        d->dec = avcodec_alloc_context3(codec);
        avcodec_parameters_to_context(d->dec, st->codecpar);
        d->dec->thread_count = 0;
        ret = avcodec_open2(d->dec, codec, NULL);
        d->rotation = stream_rotation(st);
        d->fps = stream_fps(st);
        d->duration_us = stream_duration_us(d->fmt, st);
        int turned = d->rotation == 90 || d->rotation == 270;
        d->width = turned ? st->codecpar->height : st->codecpar->width;
        d->height = turned ? st->codecpar->width : st->codecpar->height;
    }
    if (ret < 0) decoder_close(d);
    reg_put(id, KIND_DECODER, d);
    free(id); free(path);
    return ret < 0 ? ret : 0;
}

/* turns an I420 image by 90, 180 or 270 degrees clockwise */
static void rotate_plane(const uint8_t *s, int w, int h, uint8_t *d, int rot) {
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            uint8_t v = s[(size_t)y * w + x];
            if (rot == 90) d[(size_t)x * h + (h - 1 - y)] = v;
            else if (rot == 180) d[(size_t)(h - 1 - y) * w + (w - 1 - x)] = v;
            else d[(size_t)(w - 1 - x) * h + y] = v;
        }
}

static Yuv *yuv_rotated(const Yuv *img, int rot) {
    Yuv *o = rot == 180 ? yuv_alloc(img->w, img->h) : yuv_alloc(img->h, img->w);
    rotate_plane(img->y, img->w, img->h, o->y, rot);
    rotate_plane(img->u, cw_of(img->w), cw_of(img->h), o->u, rot);
    rotate_plane(img->v, cw_of(img->w), cw_of(img->h), o->v, rot);
    return o;
}

static Yuv *frame_to_yuv(const AVFrame *f, int rotation) {
    Yuv *img = yuv_alloc(f->width, f->height);
    if (!img) return NULL;
    uint8_t *dst[4] = { img->y, img->u, img->v, NULL };
    int ds[4] = { img->w, cw_of(img->w), cw_of(img->w), 0 };
    if (sws_convert((const uint8_t *const *)f->data, f->linesize, f->width, f->height, f->format,
                    dst, ds, img->w, img->h, AV_PIX_FMT_YUV420P) < 0) {
        yuv_free(img);
        return NULL;
    }
    if (rotation == 90 || rotation == 180 || rotation == 270) {
        Yuv *r = yuv_rotated(img, rotation);
        yuv_free(img);
        img = r;
    }
    return img;
}

/* decodes every frame of the opened video in order, upright and as I420, handing each to on_frame;
 * returns the number of frames */
typedef void (*FrameFn)(Yuv *img, long n, long total, void *ctx);

static long decode_frames(Decoder *d, FrameFn on_frame, void *ctx) {
    long total = (long)llround(d->duration_us / 1e6 * d->fps), n = 0;
    AVPacket *pkt = av_packet_alloc();
    AVFrame *frame = av_frame_alloc();
    int flushing = 0;
    while (1) {
        if (!flushing) {
            if (av_read_frame(d->fmt, pkt) < 0) {
                flushing = 1;
                avcodec_send_packet(d->dec, NULL);
            } else {
                if (pkt->stream_index == d->stream) avcodec_send_packet(d->dec, pkt);
                av_packet_unref(pkt);
            }
        }
        int got;
        while ((got = avcodec_receive_frame(d->dec, frame)) >= 0) {
            Yuv *img = frame_to_yuv(frame, d->rotation);
            av_frame_unref(frame);
            if (!img) continue;
            on_frame(img, n, total, ctx);
            yuv_free(img);
            n++;
        }
        if (flushing && got == AVERROR_EOF) break;
    }
    av_frame_free(&frame);
    av_packet_free(&pkt);
    return n;
}

static float progress_of(long n, long total) {
    float p = total > 0 ? (float)n / (float)total : 0.0f;
    return p > 0.99f ? 0.99f : p;
}

typedef struct {
    JNIEnv *env;
    jobject listener;
    jmethodID update;
    const char *dir;
    Decoder *d;
} SandboxCtx;

static void sandbox_frame(Yuv *img, long n, long total, void *vctx) {
    SandboxCtx *c = vctx;
    size_t plen = strlen(c->dir) + 40;
    char *path = malloc(plen);
    snprintf(path, plen, "%s%ld.db", c->dir, n);
    yuv_write(img, path);
    float scale = 1.0f;
    if (img->w / 720.0f > scale) scale = img->w / 720.0f;
    if (img->h / 720.0f > scale) scale = img->h / 720.0f;
    if (scale > 1) {
        Yuv *s = yuv_scaled(img, (int)(img->w / scale), (int)(img->h / scale));
        if (s) {
            snprintf(path, plen, "%ss-%ld.db", c->dir, n);
            yuv_write(s, path);
            yuv_free(s);
        }
        c->d->have_thumbnail = 1;
    } else {
        c->d->have_thumbnail = 0;
    }
    free(path);
    if (c->update) {
        (*c->env)->CallVoidMethod(c->env, c->listener, c->update, progress_of(n + 1, total));
        if ((*c->env)->ExceptionCheck(c->env)) (*c->env)->ExceptionClear(c->env);
    }
}

/* writes <dir><n>.db for every frame (and s-<n>.db at most 720 px when a side is larger),
 * upright, reporting progress 0..0.99 to the listener and 1.0 once at the end */
JNIEXPORT jint JNICALL Java_com_torderix_demo_Foundation_SoftVideoDecoder_decodeToSandbox(
        JNIEnv *env, jobject thiz, jstring jid, jstring jdir, jobject listener) {
    char *id = jstr(env, jid), *dir = jstr(env, jdir);
    Decoder *d = reg_get(id, KIND_DECODER);
    SandboxCtx c = { env, listener, NULL, dir, d };
    if (listener) c.update = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, listener), "updateProgress", "(F)V");
    long n = 0;
    if (d && d->dec) {
        n = decode_frames(d, sandbox_frame, &c);
        int keep = d->have_thumbnail;
        decoder_close(d);
        d->have_thumbnail = keep;
    }
    if (c.update) {
        (*env)->CallVoidMethod(env, listener, c.update, 1.0f);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    }
    free(id); free(dir);
    return (jint)n;
}

/* {width, height, fps} of the opened video as the frames come out (upright) */
JNIEXPORT jintArray JNICALL Java_com_torderix_demo_Foundation_SoftVideoDecoder_getVideoInfo(JNIEnv *env, jobject thiz, jstring jid) {
    char *id = jstr(env, jid);
    Decoder *d = reg_get(id, KIND_DECODER);
    free(id);
    jint info[3] = { 0, 0, 0 };
    if (d) {
        info[0] = d->width;
        info[1] = d->height;
        info[2] = (jint)lround(d->fps);
    }
    jintArray r = (*env)->NewIntArray(env, 3);
    (*env)->SetIntArrayRegion(env, r, 0, 3, info);
    return r;
}

typedef struct {
    JNIEnv *env;
    jobject listener;
    jmethodID update;
} FrameCtx;

static void argb_frame(Yuv *img, long n, long total, void *vctx) {
    FrameCtx *c = vctx;
    JNIEnv *env = c->env;
    size_t count = (size_t)img->w * img->h;
    uint32_t *px = malloc(count * 4);
    yuv_to_argb(img, px);
    jintArray arr = (*env)->NewIntArray(env, (jsize)count);
    (*env)->SetIntArrayRegion(env, arr, 0, (jsize)count, (const jint *)px);
    free(px);
    (*env)->CallVoidMethod(env, c->listener, c->update, (jint)n, progress_of(n + 1, total), (jint)img->w, (jint)img->h, arr);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, arr);
}

/* hands every frame over as ARGB pixels, then (count, 1.0, 0, 0, null) */
JNIEXPORT jint JNICALL Java_com_torderix_demo_Foundation_SoftVideoDecoder_decode(JNIEnv *env, jobject thiz, jstring jid, jobject listener) {
    char *id = jstr(env, jid);
    Decoder *d = reg_get(id, KIND_DECODER);
    free(id);
    if (!listener) return 0;
    FrameCtx c = { env, listener, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, listener), "updateProgress", "(IFII[I)V") };
    long n = 0;
    if (d && d->dec) {
        n = decode_frames(d, argb_frame, &c);
        decoder_close(d);
    }
    (*env)->CallVoidMethod(env, listener, c.update, (jint)n, 1.0f, 0, 0, NULL);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    return (jint)n;
}

JNIEXPORT jboolean JNICALL Java_com_torderix_demo_Foundation_SoftVideoDecoder_haveThumbnail(JNIEnv *env, jobject thiz, jstring jid) {
    char *id = jstr(env, jid);
    Decoder *d = reg_get(id, KIND_DECODER);
    free(id);
    return d && d->have_thumbnail ? JNI_TRUE : JNI_FALSE;
}

/* ------------------------------------------------------------------ VideoX264Encoder */

typedef struct {
    char *file;
    int channels, reversed, fps, bitrate, w, h, level, rate; /* rate: of the 16-bit PCM handed over */
    AVFormatContext *out;
    AVCodecContext *venc, *aenc;
    AVStream *vst, *ast;
    AVFrame *vframe, *aframe;
    AVPacket *pkt;
    int64_t vpts, apts;
    int16_t *pcm; /* interleaved samples waiting for a full AAC frame */
    int pcm_len, pcm_cap;
    struct SwsContext *argb_sws;
    pthread_mutex_t lock;
} Encoder;

static void write_packets(Encoder *e, AVCodecContext *c, AVStream *st) {
    while (avcodec_receive_packet(c, e->pkt) >= 0) {
        if (c == e->venc && e->pkt->duration <= 0) e->pkt->duration = 1; /* one frame, so the last one is kept */
        av_packet_rescale_ts(e->pkt, c->time_base, st->time_base);
        e->pkt->stream_index = st->index;
        av_interleaved_write_frame(e->out, e->pkt);
    }
}

static void encoder_free(Encoder *e) {
    if (e->venc) avcodec_free_context(&e->venc);
    if (e->aenc) avcodec_free_context(&e->aenc);
    if (e->out) {
        if (!(e->out->oformat->flags & AVFMT_NOFILE) && e->out->pb) avio_closep(&e->out->pb);
        avformat_free_context(e->out);
        e->out = NULL;
    }
    av_frame_free(&e->vframe);
    av_frame_free(&e->aframe);
    av_packet_free(&e->pkt);
    if (e->argb_sws) sws_freeContext(e->argb_sws);
    e->argb_sws = NULL;
    free(e->pcm); e->pcm = NULL; e->pcm_len = e->pcm_cap = 0;
}

JNIEXPORT void JNICALL Java_com_torderix_demo_Foundation_VideoX264Encoder_initEncoder(
        JNIEnv *env, jobject thiz, jstring jid, jstring jfile, jint channels, jboolean reversed,
        jint fps, jint bitrate, jint w, jint h, jint level, jint rate) {
    char *id = jstr(env, jid);
    Encoder *e = reg_get(id, KIND_ENCODER);
    if (!e) {
        e = calloc(1, sizeof(Encoder));
        pthread_mutex_init(&e->lock, NULL);
        reg_put(id, KIND_ENCODER, e);
    }
    pthread_mutex_lock(&e->lock);
    encoder_free(e);
    free(e->file);
    e->file = jstr(env, jfile);
    e->channels = channels; e->reversed = reversed; e->fps = fps > 0 ? fps : 25;
    e->bitrate = bitrate; e->w = w; e->h = h; e->level = level; e->rate = rate;
    pthread_mutex_unlock(&e->lock);
    free(id);
}

/* 0 when started; -1 when the size is refused (odd sides: the caller retries with even ones);
 * -255 when the output cannot be made at all */
static int encoder_start(Encoder *e) {
    if (e->w <= 0 || e->h <= 0) return -255;
    if (e->w % 2 || e->h % 2) return -1;
    const AVCodec *vc = avcodec_find_encoder_by_name("libx264");
    if (!vc) vc = avcodec_find_encoder(AV_CODEC_ID_H264);
    if (!vc || avformat_alloc_output_context2(&e->out, NULL, "mp4", e->file) < 0 || !e->out) return -255;
    e->pkt = av_packet_alloc();
    e->vst = avformat_new_stream(e->out, NULL);
    e->venc = avcodec_alloc_context3(vc);
    e->venc->width = e->w;
    e->venc->height = e->h;
    e->venc->pix_fmt = AV_PIX_FMT_YUV420P;
    e->venc->time_base = (AVRational){ 1, e->fps };
    e->venc->framerate = (AVRational){ e->fps, 1 };
    e->venc->gop_size = e->fps;
    if (e->bitrate > 0) e->venc->bit_rate = e->bitrate;
    if (e->out->oformat->flags & AVFMT_GLOBALHEADER) e->venc->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
    static const char *presets[] = { "ultrafast", "superfast", "veryfast", "faster", "fast", "medium", "slow", "slower", "veryslow" };
    int lv = e->level < 0 ? 0 : e->level > 8 ? 8 : e->level;
    av_opt_set(e->venc->priv_data, "preset", presets[lv], 0);
    if (avcodec_open2(e->venc, vc, NULL) < 0) return -255;
    avcodec_parameters_from_context(e->vst->codecpar, e->venc);
    e->vst->time_base = e->venc->time_base;
    e->vframe = av_frame_alloc();
    e->vframe->format = AV_PIX_FMT_YUV420P;
    e->vframe->width = e->w;
    e->vframe->height = e->h;
    if (av_frame_get_buffer(e->vframe, 0) < 0) return -255;

    if (e->channels > 0) {
        const AVCodec *ac = avcodec_find_encoder(AV_CODEC_ID_AAC);
        if (!ac) return -255;
        e->ast = avformat_new_stream(e->out, NULL);
        e->aenc = avcodec_alloc_context3(ac);
        e->aenc->sample_fmt = AV_SAMPLE_FMT_FLTP;
        e->aenc->sample_rate = e->rate;
        av_channel_layout_default(&e->aenc->ch_layout, e->channels);
        e->aenc->bit_rate = 128000;
        e->aenc->time_base = (AVRational){ 1, e->rate };
        if (e->out->oformat->flags & AVFMT_GLOBALHEADER) e->aenc->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
        if (avcodec_open2(e->aenc, ac, NULL) < 0) return -255;
        avcodec_parameters_from_context(e->ast->codecpar, e->aenc);
        e->ast->time_base = e->aenc->time_base;
        e->aframe = av_frame_alloc();
        e->aframe->format = AV_SAMPLE_FMT_FLTP;
        e->aframe->nb_samples = e->aenc->frame_size > 0 ? e->aenc->frame_size : 1024;
        av_channel_layout_copy(&e->aframe->ch_layout, &e->aenc->ch_layout);
        e->aframe->sample_rate = e->rate;
        if (av_frame_get_buffer(e->aframe, 0) < 0) return -255;
    }
    if (!(e->out->oformat->flags & AVFMT_NOFILE) && avio_open(&e->out->pb, e->file, AVIO_FLAG_WRITE) < 0) return -255;
    if (avformat_write_header(e->out, NULL) < 0) return -255;
    e->vpts = e->apts = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torderix_demo_Foundation_VideoX264Encoder_start(JNIEnv *env, jobject thiz, jstring jid) {
    char *id = jstr(env, jid);
    Encoder *e = reg_get(id, KIND_ENCODER);
    free(id);
    if (!e) return -255;
    pthread_mutex_lock(&e->lock);
    int r = encoder_start(e);
    if (r != 0) encoder_free(e);
    pthread_mutex_unlock(&e->lock);
    return r;
}

static void encode_video_frame(Encoder *e) {
    e->vframe->pts = e->vpts++;
    if (avcodec_send_frame(e->venc, e->vframe) >= 0) write_packets(e, e->venc, e->vst);
}

/* one I420 frame of the encoder's size */
JNIEXPORT void JNICALL Java_com_torderix_demo_Foundation_VideoX264Encoder_encodeVideoFrame(JNIEnv *env, jobject thiz, jstring jid, jbyteArray jdata) {
    char *id = jstr(env, jid);
    Encoder *e = reg_get(id, KIND_ENCODER);
    free(id);
    if (!e || !jdata) return;
    pthread_mutex_lock(&e->lock);
    size_t cs = (size_t)cw_of(e->w) * cw_of(e->h);
    if (e->venc && (size_t)(*env)->GetArrayLength(env, jdata) >= (size_t)e->w * e->h + 2 * cs
        && av_frame_make_writable(e->vframe) >= 0) {
        jbyte *p = (*env)->GetByteArrayElements(env, jdata, NULL);
        const uint8_t *planes[3] = { (uint8_t *)p, (uint8_t *)p + (size_t)e->w * e->h, (uint8_t *)p + (size_t)e->w * e->h + cs };
        int pw[3] = { e->w, cw_of(e->w), cw_of(e->w) }, ph[3] = { e->h, cw_of(e->h), cw_of(e->h) };
        for (int k = 0; k < 3; k++)
            for (int r = 0; r < ph[k]; r++)
                memcpy(e->vframe->data[k] + (size_t)r * e->vframe->linesize[k], planes[k] + (size_t)r * pw[k], pw[k]);
        (*env)->ReleaseByteArrayElements(env, jdata, p, JNI_ABORT);
        encode_video_frame(e);
    }
    pthread_mutex_unlock(&e->lock);
}

/* one frame of ARGB ints of the encoder's size */
JNIEXPORT void JNICALL Java_com_torderix_demo_Foundation_VideoX264Encoder_encodeVideoFrameARGB(JNIEnv *env, jobject thiz, jstring jid, jintArray jargb) {
    char *id = jstr(env, jid);
    Encoder *e = reg_get(id, KIND_ENCODER);
    free(id);
    if (!e || !jargb) return;
    pthread_mutex_lock(&e->lock);
    if (e->venc && (*env)->GetArrayLength(env, jargb) >= (jsize)e->w * e->h && av_frame_make_writable(e->vframe) >= 0) {
        if (!e->argb_sws)
            e->argb_sws = sws_getContext(e->w, e->h, AV_PIX_FMT_RGB32, e->w, e->h, AV_PIX_FMT_YUV420P, SWS_BILINEAR, NULL, NULL, NULL);
        jint *p = (*env)->GetIntArrayElements(env, jargb, NULL);
        const uint8_t *src[4] = { (const uint8_t *)p, NULL, NULL, NULL };
        int ss[4] = { e->w * 4, 0, 0, 0 };
        sws_scale(e->argb_sws, src, ss, 0, e->h, e->vframe->data, e->vframe->linesize);
        (*env)->ReleaseIntArrayElements(env, jargb, p, JNI_ABORT);
        encode_video_frame(e);
    }
    pthread_mutex_unlock(&e->lock);
}

static void encode_pcm_frames(Encoder *e, int flush) {
    int fs = e->aframe->nb_samples, ch = e->channels;
    while (e->pcm_len >= fs * ch || (flush && e->pcm_len > 0)) {
        int n = e->pcm_len >= fs * ch ? fs : e->pcm_len / ch;
        if (n == 0) { e->pcm_len = 0; break; }
        if (av_frame_make_writable(e->aframe) < 0) return;
        for (int c = 0; c < ch; c++) {
            float *dst = (float *)e->aframe->data[c];
            for (int i = 0; i < fs; i++) dst[i] = i < n ? e->pcm[i * ch + c] / 32768.0f : 0.0f;
        }
        e->aframe->pts = e->apts;
        e->apts += fs;
        if (avcodec_send_frame(e->aenc, e->aframe) >= 0) write_packets(e, e->aenc, e->ast);
        memmove(e->pcm, e->pcm + n * ch, (size_t)(e->pcm_len - n * ch) * 2);
        e->pcm_len -= n * ch;
    }
}

/* 16-bit interleaved PCM with the channel count given to initEncoder */
JNIEXPORT void JNICALL Java_com_torderix_demo_Foundation_VideoX264Encoder_encodeAudioSamples(JNIEnv *env, jobject thiz, jstring jid, jbyteArray jdata) {
    char *id = jstr(env, jid);
    Encoder *e = reg_get(id, KIND_ENCODER);
    free(id);
    if (!e || !jdata) return;
    pthread_mutex_lock(&e->lock);
    if (e->aenc) {
        jsize len = (*env)->GetArrayLength(env, jdata) / 2;
        if (e->pcm_len + len > e->pcm_cap) {
            e->pcm_cap = (e->pcm_len + len) * 2;
            e->pcm = realloc(e->pcm, (size_t)e->pcm_cap * 2);
        }
        (*env)->GetByteArrayRegion(env, jdata, 0, len * 2, (jbyte *)(e->pcm + e->pcm_len));
        e->pcm_len += len;
        /* reversed audio is kept whole and encoded backwards at stop */
        if (!e->reversed) encode_pcm_frames(e, 0);
    }
    pthread_mutex_unlock(&e->lock);
}

/* drains the encoders and closes the mp4; a second stop does nothing */
JNIEXPORT void JNICALL Java_com_torderix_demo_Foundation_VideoX264Encoder_stop(JNIEnv *env, jobject thiz, jstring jid) {
    char *id = jstr(env, jid);
    Encoder *e = reg_take(id, KIND_ENCODER);
    free(id);
    if (!e) return;
    pthread_mutex_lock(&e->lock);
    if (e->venc && e->out) {
        avcodec_send_frame(e->venc, NULL);
        write_packets(e, e->venc, e->vst);
        if (e->aenc) {
            if (e->reversed) {
                int ch = e->channels, frames = e->pcm_len / ch;
                for (int a = 0, b = frames - 1; a < b; a++, b--)
                    for (int c = 0; c < ch; c++) {
                        int16_t t = e->pcm[a * ch + c];
                        e->pcm[a * ch + c] = e->pcm[b * ch + c];
                        e->pcm[b * ch + c] = t;
                    }
            }
            encode_pcm_frames(e, 1);
            avcodec_send_frame(e->aenc, NULL);
            write_packets(e, e->aenc, e->ast);
        }
        av_write_trailer(e->out);
    }
    encoder_free(e);
    pthread_mutex_unlock(&e->lock);
    pthread_mutex_destroy(&e->lock);
    free(e->file);
    free(e);
}

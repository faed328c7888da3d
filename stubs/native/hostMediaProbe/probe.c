/*
 * Stand-in for the device's media extractor on the Robolectric host: reads the track formats of a
 * media file through FFmpeg's libavformat for stubs/host/com/torderix/standin/ShadowHostMediaExtractor.
 * Built into libhostMediaProbe.so (its own library, so it never shares one with the app's classes).
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <libavformat/avformat.h>
#include <libavutil/display.h>
#include <libavutil/log.h>

__attribute__((constructor)) static void quiet_ffmpeg(void) { av_log_set_level(AV_LOG_ERROR); }

static char *jstr(JNIEnv *env, jstring s) {
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

#include "../ffmpegNative/stream_facts.h"

static const char *mime_of(const AVCodecParameters *p) {
    switch (p->codec_id) {
        case AV_CODEC_ID_H264: return "video/avc";
        case AV_CODEC_ID_HEVC: return "video/hevc";
        case AV_CODEC_ID_MPEG4: return "video/mp4v-es";
        case AV_CODEC_ID_H263: return "video/3gpp";
        case AV_CODEC_ID_VP8: return "video/x-vnd.on2.vp8";
        case AV_CODEC_ID_VP9: return "video/x-vnd.on2.vp9";
        case AV_CODEC_ID_AV1: return "video/av01";
        case AV_CODEC_ID_AAC: return "audio/mp4a-latm";
        case AV_CODEC_ID_MP3: return "audio/mpeg";
        case AV_CODEC_ID_OPUS: return "audio/opus";
        case AV_CODEC_ID_VORBIS: return "audio/vorbis";
        case AV_CODEC_ID_FLAC: return "audio/flac";
        case AV_CODEC_ID_AMR_NB: return "audio/3gpp";
        case AV_CODEC_ID_AMR_WB: return "audio/amr-wb";
        default: return p->codec_type == AVMEDIA_TYPE_VIDEO ? "video/unknown"
                      : p->codec_type == AVMEDIA_TYPE_AUDIO ? "audio/unknown" : "application/unknown";
    }
}

/* Host MediaExtractor stand-in: one "key=value;..." line per stream of the file, null when the
 * file cannot be opened. */
JNIEXPORT jobjectArray JNICALL Java_com_torderix_standin_ShadowHostMediaExtractor_probe(JNIEnv *env, jclass cls, jstring jpath) {
    char *path = jstr(env, jpath);
    AVFormatContext *fmt = NULL;
    int ret = avformat_open_input(&fmt, path, NULL, NULL);
    free(path);
    if (ret < 0) return NULL;
    if (avformat_find_stream_info(fmt, NULL) < 0) { avformat_close_input(&fmt); return NULL; }
    jobjectArray arr = (*env)->NewObjectArray(env, fmt->nb_streams, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (unsigned i = 0; i < fmt->nb_streams; i++) {
        AVStream *st = fmt->streams[i];
        AVCodecParameters *p = st->codecpar;
        char line[512];
        if (p->codec_type == AVMEDIA_TYPE_VIDEO) {
            snprintf(line, sizeof(line), "mime=%s;width=%d;height=%d;frame-rate=%d;durationUs=%lld;rotation-degrees=%d",
                     mime_of(p), p->width, p->height, (int)lround(stream_fps(st)),
                     (long long)stream_duration_us(fmt, st), stream_rotation(st));
        } else if (p->codec_type == AVMEDIA_TYPE_AUDIO) {
            snprintf(line, sizeof(line), "mime=%s;sample-rate=%d;channel-count=%d;durationUs=%lld",
                     mime_of(p), p->sample_rate, p->ch_layout.nb_channels, (long long)stream_duration_us(fmt, st));
        } else {
            snprintf(line, sizeof(line), "mime=%s", mime_of(p));
        }
        jstring s = (*env)->NewStringUTF(env, line);
        (*env)->SetObjectArrayElement(env, arr, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    avformat_close_input(&fmt);
    return arr;
}


/*
 * Stand-in for the device's media extractor on the Robolectric host: reads the track formats and the
 * compressed samples of the selected tracks of a media file through FFmpeg's libavformat for
 * stubs/host/com/torderix/standin/ShadowHostMediaExtractor. Built into libhostMediaProbe.so with
 * codec.c (its own library, so it never shares one with the app's classes).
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

static const struct { enum AVCodecID id; const char *mime; } MIMES[] = {
    { AV_CODEC_ID_H264, "video/avc" }, { AV_CODEC_ID_HEVC, "video/hevc" }, { AV_CODEC_ID_MPEG4, "video/mp4v-es" },
    { AV_CODEC_ID_H263, "video/3gpp" }, { AV_CODEC_ID_VP8, "video/x-vnd.on2.vp8" }, { AV_CODEC_ID_VP9, "video/x-vnd.on2.vp9" },
    { AV_CODEC_ID_AV1, "video/av01" }, { AV_CODEC_ID_AAC, "audio/mp4a-latm" }, { AV_CODEC_ID_MP3, "audio/mpeg" },
    { AV_CODEC_ID_OPUS, "audio/opus" }, { AV_CODEC_ID_VORBIS, "audio/vorbis" }, { AV_CODEC_ID_FLAC, "audio/flac" },
    { AV_CODEC_ID_AMR_NB, "audio/3gpp" }, { AV_CODEC_ID_AMR_WB, "audio/amr-wb" }, { AV_CODEC_ID_PCM_S16LE, "audio/raw" },
};

static const char *mime_of(const AVCodecParameters *p) {
    for (size_t i = 0; i < sizeof(MIMES) / sizeof(MIMES[0]); i++)
        if (MIMES[i].id == p->codec_id) return MIMES[i].mime;
    return p->codec_type == AVMEDIA_TYPE_VIDEO ? "video/unknown"
         : p->codec_type == AVMEDIA_TYPE_AUDIO ? "audio/unknown" : "application/unknown";
}

/* the FFmpeg codec of a device mime type (codec.c: decoders and muxer) */
enum AVCodecID codec_of_mime(const char *mime) {
    for (size_t i = 0; i < sizeof(MIMES) / sizeof(MIMES[0]); i++)
        if (!strcmp(MIMES[i].mime, mime)) return MIMES[i].id;
    return AV_CODEC_ID_NONE;
}

typedef struct { AVFormatContext *fmt; AVPacket *pkt; int have, eof; } Samples;

/* The file opened for reading: null when it cannot be. Tracks start unselected; edit lists are not
 * applied, so sample times run from the first sample of each track, as the device's reports them. */
JNIEXPORT jlong JNICALL Java_com_torderix_standin_ShadowHostMediaExtractor_open(JNIEnv *env, jclass cls, jstring jpath) {
    char *path = jstr(env, jpath);
    AVFormatContext *fmt = NULL;
    AVDictionary *opts = NULL;
    av_dict_set(&opts, "ignore_editlist", "1", 0);
    int ret = avformat_open_input(&fmt, path, NULL, &opts);
    av_dict_free(&opts);
    free(path);
    if (ret < 0) return 0;
    if (avformat_find_stream_info(fmt, NULL) < 0) { avformat_close_input(&fmt); return 0; }
    for (unsigned i = 0; i < fmt->nb_streams; i++) fmt->streams[i]->discard = AVDISCARD_ALL;
    Samples *s = calloc(1, sizeof(Samples));
    s->fmt = fmt;
    s->pkt = av_packet_alloc();
    return (jlong)(intptr_t)s;
}

/* the current sample of the selected tracks, read when first asked for; 0 past the last one */
static int current(Samples *s) {
    while (!s->have && !s->eof) {
        if (av_read_frame(s->fmt, s->pkt) < 0) s->eof = 1;
        else if (s->fmt->streams[s->pkt->stream_index]->discard == AVDISCARD_ALL) av_packet_unref(s->pkt);
        else s->have = 1;
    }
    return s->have;
}

JNIEXPORT void JNICALL Java_com_torderix_standin_ShadowHostMediaExtractor_select(JNIEnv *env, jclass cls, jlong h, jint track, jboolean on) {
    Samples *s = (Samples *)(intptr_t)h;
    if (track >= 0 && (unsigned)track < s->fmt->nb_streams) s->fmt->streams[track]->discard = on ? AVDISCARD_DEFAULT : AVDISCARD_ALL;
}

JNIEXPORT jint JNICALL Java_com_torderix_standin_ShadowHostMediaExtractor_sampleTrack(JNIEnv *env, jclass cls, jlong h) {
    Samples *s = (Samples *)(intptr_t)h;
    return current(s) ? s->pkt->stream_index : -1;
}

JNIEXPORT jlong JNICALL Java_com_torderix_standin_ShadowHostMediaExtractor_sampleTime(JNIEnv *env, jclass cls, jlong h) {
    Samples *s = (Samples *)(intptr_t)h;
    if (!current(s)) return -1;
    int64_t t = s->pkt->pts != AV_NOPTS_VALUE ? s->pkt->pts : s->pkt->dts;
    return av_rescale_q(t, s->fmt->streams[s->pkt->stream_index]->time_base, AV_TIME_BASE_Q);
}

/* MediaExtractor.SAMPLE_FLAG_SYNC (1) for a key frame */
JNIEXPORT jint JNICALL Java_com_torderix_standin_ShadowHostMediaExtractor_sampleFlags(JNIEnv *env, jclass cls, jlong h) {
    Samples *s = (Samples *)(intptr_t)h;
    return current(s) ? (s->pkt->flags & AV_PKT_FLAG_KEY ? 1 : 0) : -1;
}

JNIEXPORT jbyteArray JNICALL Java_com_torderix_standin_ShadowHostMediaExtractor_sampleData(JNIEnv *env, jclass cls, jlong h) {
    Samples *s = (Samples *)(intptr_t)h;
    if (!current(s)) return NULL;
    jbyteArray a = (*env)->NewByteArray(env, s->pkt->size);
    (*env)->SetByteArrayRegion(env, a, 0, s->pkt->size, (const jbyte *)s->pkt->data);
    return a;
}

JNIEXPORT jboolean JNICALL Java_com_torderix_standin_ShadowHostMediaExtractor_advance(JNIEnv *env, jclass cls, jlong h) {
    Samples *s = (Samples *)(intptr_t)h;
    current(s);
    av_packet_unref(s->pkt);
    s->have = 0;
    return current(s) ? JNI_TRUE : JNI_FALSE;
}

/* to the last sync sample at or before the time (microseconds) */
JNIEXPORT void JNICALL Java_com_torderix_standin_ShadowHostMediaExtractor_seek(JNIEnv *env, jclass cls, jlong h, jlong us) {
    Samples *s = (Samples *)(intptr_t)h;
    av_packet_unref(s->pkt);
    s->have = s->eof = 0;
    av_seek_frame(s->fmt, -1, us, AVSEEK_FLAG_BACKWARD);
}

JNIEXPORT void JNICALL Java_com_torderix_standin_ShadowHostMediaExtractor_close(JNIEnv *env, jclass cls, jlong h) {
    Samples *s = (Samples *)(intptr_t)h;
    av_packet_free(&s->pkt);
    avformat_close_input(&s->fmt);
    free(s);
}

/* Host MediaExtractor stand-in: one "key=value;..." line per stream of the opened file; an audio
 * track's codec configuration (csd-0) in hex. */
JNIEXPORT jobjectArray JNICALL Java_com_torderix_standin_ShadowHostMediaExtractor_probe(JNIEnv *env, jclass cls, jlong h) {
    AVFormatContext *fmt = ((Samples *)(intptr_t)h)->fmt;
    jobjectArray arr = (*env)->NewObjectArray(env, fmt->nb_streams, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (unsigned i = 0; i < fmt->nb_streams; i++) {
        AVStream *st = fmt->streams[i];
        AVCodecParameters *p = st->codecpar;
        char line[512 + 2 * 256];
        if (p->codec_type == AVMEDIA_TYPE_VIDEO) {
            snprintf(line, sizeof(line), "mime=%s;width=%d;height=%d;frame-rate=%d;durationUs=%lld;rotation-degrees=%d",
                     mime_of(p), p->width, p->height, (int)lround(stream_fps(st)),
                     (long long)stream_duration_us(fmt, st), stream_rotation(st));
        } else if (p->codec_type == AVMEDIA_TYPE_AUDIO) {
            snprintf(line, sizeof(line), "mime=%s;sample-rate=%d;channel-count=%d;durationUs=%lld",
                     mime_of(p), p->sample_rate, p->ch_layout.nb_channels, (long long)stream_duration_us(fmt, st));
            for (int k = 0; k < p->extradata_size && k < 256; k++)
                snprintf(line + strlen(line), sizeof(line) - strlen(line), k ? "%02x" : ";csd-0=%02x", p->extradata[k]);
        } else {
            snprintf(line, sizeof(line), "mime=%s", mime_of(p));
        }
        jstring s = (*env)->NewStringUTF(env, line);
        (*env)->SetObjectArrayElement(env, arr, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return arr;
}


/*
 * Stand-in for the device's audio decoders and media muxer on the Robolectric host: decodes the
 * compressed samples of an audio track to 16-bit interleaved PCM through FFmpeg's libavcodec for
 * stubs/host/com/torderix/standin/ShadowHostMediaCodec, and writes samples into an mp4 (or the
 * other muxer formats) through libavformat for ShadowHostMediaMuxer. Part of libhostMediaProbe.so.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>

enum AVCodecID codec_of_mime(const char *mime); /* probe.c */

static enum AVCodecID codec_of(JNIEnv *env, jstring jmime) {
    const char *m = (*env)->GetStringUTFChars(env, jmime, NULL);
    enum AVCodecID id = codec_of_mime(m);
    (*env)->ReleaseStringUTFChars(env, jmime, m);
    return id;
}

static void set_extradata(JNIEnv *env, uint8_t **data, int *size, jbyteArray csd) {
    if (!csd) return;
    *size = (*env)->GetArrayLength(env, csd);
    *data = av_mallocz(*size + AV_INPUT_BUFFER_PADDING_SIZE);
    (*env)->GetByteArrayRegion(env, csd, 0, *size, (jbyte *)*data);
}

typedef struct { AVCodecContext *c; AVPacket *pkt; AVFrame *frame; } AudioDecoder;

/* a decoder for the track's mime, rate, channels and codec configuration; 0 when there is none */
JNIEXPORT jlong JNICALL Java_com_torderix_standin_ShadowHostMediaCodec_openDecoder(JNIEnv *env, jclass cls, jstring jmime, jint rate, jint channels, jbyteArray csd) {
    const AVCodec *codec = avcodec_find_decoder(codec_of(env, jmime));
    if (!codec) return 0;
    AudioDecoder *d = calloc(1, sizeof(AudioDecoder));
    d->c = avcodec_alloc_context3(codec);
    d->c->sample_rate = rate;
    av_channel_layout_default(&d->c->ch_layout, channels > 0 ? channels : 1);
    set_extradata(env, &d->c->extradata, &d->c->extradata_size, csd);
    if (avcodec_open2(d->c, codec, NULL) < 0) {
        avcodec_free_context(&d->c);
        free(d);
        return 0;
    }
    d->pkt = av_packet_alloc();
    d->frame = av_frame_alloc();
    return (jlong)(intptr_t)d;
}

static int16_t s16_of(const uint8_t *p, enum AVSampleFormat packed) {
    double v;
    switch (packed) {
        case AV_SAMPLE_FMT_U8: return (int16_t)((p[0] - 128) << 8);
        case AV_SAMPLE_FMT_S16: return *(const int16_t *)p;
        case AV_SAMPLE_FMT_S32: return (int16_t)(*(const int32_t *)p >> 16);
        case AV_SAMPLE_FMT_FLT: v = *(const float *)p; break;
        case AV_SAMPLE_FMT_DBL: v = *(const double *)p; break;
        default: return 0;
    }
    v = lrint(v * 32767.0);
    return (int16_t)(v > 32767 ? 32767 : v < -32768 ? -32768 : v);
}

/* Decodes the compressed sample in[pos, pos+len) into out as 16-bit interleaved PCM; returns the
 * bytes written. An empty sample is the end of the stream: what is left is drained and the decoder
 * is made ready for samples after a seek. */
JNIEXPORT jint JNICALL Java_com_torderix_standin_ShadowHostMediaCodec_decode(JNIEnv *env, jclass cls, jlong h, jobject in, jint pos, jint len, jobject out, jint cap) {
    AudioDecoder *d = (AudioDecoder *)(intptr_t)h;
    uint8_t *dst = (*env)->GetDirectBufferAddress(env, out);
    if (len > 0 && av_new_packet(d->pkt, len) >= 0) {
        memcpy(d->pkt->data, (uint8_t *)(*env)->GetDirectBufferAddress(env, in) + pos, len);
        avcodec_send_packet(d->c, d->pkt);
        av_packet_unref(d->pkt);
    } else {
        avcodec_send_packet(d->c, NULL);
    }
    int n = 0;
    while (avcodec_receive_frame(d->c, d->frame) >= 0) {
        AVFrame *f = d->frame;
        int ch = f->ch_layout.nb_channels, bps = av_get_bytes_per_sample(f->format);
        int planar = av_sample_fmt_is_planar(f->format);
        enum AVSampleFormat packed = av_get_packed_sample_fmt(f->format);
        for (int i = 0; i < f->nb_samples && n + 2 * ch <= cap; i++)
            for (int k = 0; k < ch; k++, n += 2) {
                int16_t v = s16_of(planar ? f->extended_data[k] + (size_t)i * bps : f->extended_data[0] + ((size_t)i * ch + k) * bps, packed);
                memcpy(dst + n, &v, 2);
            }
        av_frame_unref(f);
    }
    if (len <= 0) avcodec_flush_buffers(d->c);
    return n;
}

JNIEXPORT void JNICALL Java_com_torderix_standin_ShadowHostMediaCodec_closeDecoder(JNIEnv *env, jclass cls, jlong h) {
    AudioDecoder *d = (AudioDecoder *)(intptr_t)h;
    avcodec_free_context(&d->c);
    av_packet_free(&d->pkt);
    av_frame_free(&d->frame);
    free(d);
}

/* MediaMuxer: MediaMuxer.OutputFormat (0 mp4, 1 webm, 2 3gpp, 4 ogg) into the file; 0 when it
 * cannot be made */
JNIEXPORT jlong JNICALL Java_com_torderix_standin_ShadowHostMediaMuxer_open(JNIEnv *env, jclass cls, jstring jpath, jint format) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    AVFormatContext *oc = NULL;
    avformat_alloc_output_context2(&oc, NULL, format == 1 ? "webm" : format == 2 ? "3gp" : format == 4 ? "ogg" : "mp4", path);
    if (oc && avio_open(&oc->pb, path, AVIO_FLAG_WRITE) < 0) avformat_free_context(oc), oc = NULL;
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return (jlong)(intptr_t)oc;
}

/* a track of the given format; its index */
JNIEXPORT jint JNICALL Java_com_torderix_standin_ShadowHostMediaMuxer_addTrack(JNIEnv *env, jclass cls, jlong h, jstring jmime, jint rate, jint channels, jint width, jint height, jbyteArray csd) {
    AVFormatContext *oc = (AVFormatContext *)(intptr_t)h;
    AVStream *st = avformat_new_stream(oc, NULL);
    AVCodecParameters *p = st->codecpar;
    p->codec_id = codec_of(env, jmime);
    p->codec_type = avcodec_get_type(p->codec_id);
    if (p->codec_type == AVMEDIA_TYPE_AUDIO) {
        p->sample_rate = rate;
        av_channel_layout_default(&p->ch_layout, channels > 0 ? channels : 1);
    } else {
        p->width = width;
        p->height = height;
    }
    set_extradata(env, &p->extradata, &p->extradata_size, csd);
    st->time_base = (AVRational){ 1, 1000000 };
    return st->index;
}

JNIEXPORT jint JNICALL Java_com_torderix_standin_ShadowHostMediaMuxer_start(JNIEnv *env, jclass cls, jlong h) {
    return avformat_write_header((AVFormatContext *)(intptr_t)h, NULL);
}

/* one sample of a track, its time in microseconds, MediaCodec.BUFFER_FLAG_KEY_FRAME (1) */
JNIEXPORT void JNICALL Java_com_torderix_standin_ShadowHostMediaMuxer_write(JNIEnv *env, jclass cls, jlong h, jint track, jbyteArray data, jlong us, jint flags) {
    AVFormatContext *oc = (AVFormatContext *)(intptr_t)h;
    AVPacket *pkt = av_packet_alloc();
    int n = (*env)->GetArrayLength(env, data);
    if (av_new_packet(pkt, n) >= 0) {
        (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)pkt->data);
        pkt->stream_index = track;
        pkt->pts = pkt->dts = av_rescale_q(us, (AVRational){ 1, 1000000 }, oc->streams[track]->time_base);
        if (flags & 1) pkt->flags |= AV_PKT_FLAG_KEY;
        av_interleaved_write_frame(oc, pkt);
    }
    av_packet_free(&pkt);
}

JNIEXPORT void JNICALL Java_com_torderix_standin_ShadowHostMediaMuxer_stop(JNIEnv *env, jclass cls, jlong h) {
    AVFormatContext *oc = (AVFormatContext *)(intptr_t)h;
    av_write_trailer(oc);
    avio_closep(&oc->pb);
    avformat_free_context(oc);
}

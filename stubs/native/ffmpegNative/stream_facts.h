/*
 * Part of the native stand-ins (stubs/native): facts of a media stream read through FFmpeg's
 * libavformat, shared by libffmpegNative (ffmpegNative.c) and libhostMediaProbe (probe.c).
 */
#ifndef STREAM_FACTS_H
#define STREAM_FACTS_H
#include <math.h>
#include <libavformat/avformat.h>
#include <libavutil/display.h>

/* clockwise degrees the picture is turned for display (MediaFormat's rotation-degrees) */
static int stream_rotation(AVStream *st) {
    const uint8_t *m = NULL;
#if LIBAVFORMAT_VERSION_MAJOR >= 61
    const AVPacketSideData *sd = av_packet_side_data_get(st->codecpar->coded_side_data,
                                                         st->codecpar->nb_coded_side_data, AV_PKT_DATA_DISPLAYMATRIX);
    if (sd) m = sd->data;
#else
    m = av_stream_get_side_data(st, AV_PKT_DATA_DISPLAYMATRIX, NULL);
#endif
    if (!m) return 0;
    double theta = -av_display_rotation_get((const int32_t *)m);
    if (isnan(theta)) return 0;
    int r = ((int)lround(theta) % 360 + 360) % 360;
    return (r + 45) / 90 * 90 % 360;
}

static double stream_fps(AVStream *st) {
    AVRational r = st->avg_frame_rate.num > 0 ? st->avg_frame_rate : st->r_frame_rate;
    return r.num > 0 && r.den > 0 ? av_q2d(r) : 25.0;
}

static int64_t stream_duration_us(AVFormatContext *fmt, AVStream *st) {
    if (st->duration != AV_NOPTS_VALUE && st->duration > 0)
        return av_rescale_q(st->duration, st->time_base, AV_TIME_BASE_Q);
    return fmt->duration > 0 ? fmt->duration : 0;
}

#endif

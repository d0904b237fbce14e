/*
 * Stand-in for the recording library's missing codec library (libsrec): the native methods of
 * app.codec.VideoEncoder (H.264), FaacEncoder (AAC), YuvConverter (RGB to YUV), Mp4Recorder
 * (MP4 muxer) and NativeMerger (joins a video and an audio file). The work is handed on to
 * Debian's libx264, libavcodec, libavformat and libyuv. Loaded by app.media.core.MediaSdk.init.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <x264.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libyuv.h>

#define FN(ret, cls, name) JNIEXPORT ret JNICALL Java_app_codec_##cls##_##name
#define ADDR(b) ((uint8_t *) (*env)->GetDirectBufferAddress(env, b))
#define CAP(b) ((int) (*env)->GetDirectBufferCapacity(env, b))
#define MIN(a, b) ((a) < (b) ? (a) : (b))
#define H(type, h) ((type *) (intptr_t) (h))

static const AVRational US = {1, 1000000};

/* ---- VideoEncoder: x264 without delay (constant rate control, times passed through). Output is
 * Annex B; the SPS/PPS go out once, as their own packet. ---- */

typedef struct {
    x264_t *enc;
    int w, h, key, frame_len, frame_cap, head_len;
    uint8_t *head, *frame;
    int64_t pts;
} venc;

/* open(bitrate, frames per second, width, height, profile): 1 is baseline, else main */
FN(jlong, VideoEncoder, a__IIIII)(JNIEnv *env, jobject o, jint bitrate, jint fps, jint w, jint h, jint profile) {
    x264_param_t p;
    venc *v;
    if (x264_param_default_preset(&p, "veryfast", "zerolatency") < 0) return 0;
    p.i_width = w;
    p.i_height = h;
    p.i_csp = X264_CSP_I420;
    p.i_fps_num = fps > 0 ? fps : 30;
    p.i_fps_den = 1;
    p.rc.i_rc_method = X264_RC_ABR;
    p.rc.i_bitrate = bitrate / 1000;
    p.b_repeat_headers = 0;
    p.b_annexb = 1;
    p.i_log_level = X264_LOG_ERROR;
    if (x264_param_apply_profile(&p, profile == 1 ? "baseline" : "main") < 0) return 0;
    v = calloc(1, sizeof *v);
    v->w = w;
    v->h = h;
    if (!(v->enc = x264_encoder_open(&p))) {
        free(v);
        return 0;
    }
    return (jlong) (intptr_t) v;
}

/* start: takes the stream headers, handed out before the first picture */
FN(jint, VideoEncoder, a__J)(JNIEnv *env, jobject o, jlong h) {
    venc *v = H(venc, h);
    x264_nal_t *nal;
    int n, size = x264_encoder_headers(v->enc, &nal, &n);
    if (size <= 0) return 0;
    v->head = malloc(size);
    memcpy(v->head, nal[0].p_payload, size);
    v->head_len = size;
    return 1;
}

/* encodes the I420 picture in buf at pts (microseconds); returns the size of its output */
FN(jint, VideoEncoder, a__JLjava_nio_Buffer_2J)(JNIEnv *env, jobject o, jlong h, jobject buf, jlong pts) {
    venc *v = H(venc, h);
    x264_picture_t in, out;
    x264_nal_t *nal;
    int n, size;
    uint8_t *y = ADDR(buf);
    x264_picture_init(&in);
    in.img.i_csp = X264_CSP_I420;
    in.img.i_plane = 3;
    in.img.plane[0] = y;
    in.img.plane[1] = y + v->w * v->h;
    in.img.plane[2] = in.img.plane[1] + v->w * v->h / 4;
    in.img.i_stride[0] = v->w;
    in.img.i_stride[1] = in.img.i_stride[2] = v->w / 2;
    in.i_pts = pts;
    size = x264_encoder_encode(v->enc, &nal, &n, &in, &out);
    if (size <= 0) return size;
    if (size > v->frame_cap) v->frame = realloc(v->frame, v->frame_cap = size);
    memcpy(v->frame, nal[0].p_payload, size);
    v->frame_len = size;
    v->key = out.b_keyframe;
    v->pts = out.i_pts;
    return size;
}

/* flags of what the next a(handle, buf, size) hands out: 2 headers, 1 key picture, 0 picture */
FN(jint, VideoEncoder, e)(JNIEnv *env, jobject o, jlong h) {
    venc *v = H(venc, h);
    return v->head ? 2 : v->key;
}

/* copies the pending headers into buf and returns their length, or else the encoded picture
 * (size bytes) and returns 0 */
FN(jint, VideoEncoder, a__JLjava_nio_Buffer_2I)(JNIEnv *env, jobject o, jlong h, jobject buf, jint size) {
    venc *v = H(venc, h);
    int len = v->head_len;
    if (v->head) {
        memcpy(ADDR(buf), v->head, MIN(len, CAP(buf)));
        free(v->head);
        v->head = NULL;
        return len;
    }
    memcpy(ADDR(buf), v->frame, MIN(MIN(size, v->frame_len), CAP(buf)));
    return 0;
}

FN(jint, VideoEncoder, b)(JNIEnv *env, jobject o, jlong h) {
    return x264_encoder_delayed_frames(H(venc, h)->enc);
}

FN(jlong, VideoEncoder, c)(JNIEnv *env, jobject o, jlong h) {
    return H(venc, h)->pts;
}

FN(jint, VideoEncoder, d)(JNIEnv *env, jobject o, jlong h) {
    return h != 0;
}

FN(jint, VideoEncoder, f)(JNIEnv *env, jobject o, jlong h) {
    venc *v = H(venc, h);
    x264_encoder_close(v->enc);
    free(v->head);
    free(v->frame);
    free(v);
    return 1;
}

/* ---- FaacEncoder: AAC-LC from 16-bit interleaved PCM, one frame per call ---- */

typedef struct {
    AVCodecContext *c;
    AVFrame *f;
    AVPacket *p;
} aenc;

FN(jlong, FaacEncoder, a__III)(JNIEnv *env, jobject o, jint rate, jint channels, jint bitrate) {
    const AVCodec *codec = avcodec_find_encoder(AV_CODEC_ID_AAC);
    aenc *a = calloc(1, sizeof *a);
    a->c = avcodec_alloc_context3(codec);
    a->c->sample_rate = rate;
    a->c->bit_rate = bitrate;
    a->c->sample_fmt = AV_SAMPLE_FMT_FLTP;
    a->c->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
    av_channel_layout_default(&a->c->ch_layout, channels);
    if (channels < 1 || channels > 8 || avcodec_open2(a->c, codec, NULL) < 0) {
        avcodec_free_context(&a->c);
        free(a);
        return 0;
    }
    a->f = av_frame_alloc();
    a->f->format = AV_SAMPLE_FMT_FLTP;
    a->f->nb_samples = a->c->frame_size;
    av_channel_layout_copy(&a->f->ch_layout, &a->c->ch_layout);
    av_frame_get_buffer(a->f, 0);
    a->p = av_packet_alloc();
    return (jlong) (intptr_t) a;
}

/* the AudioSpecificConfig */
FN(jint, FaacEncoder, a__JLjava_nio_Buffer_2)(JNIEnv *env, jobject o, jlong h, jobject buf) {
    AVCodecContext *c = H(aenc, h)->c;
    memcpy(ADDR(buf), c->extradata, MIN(c->extradata_size, CAP(buf)));
    return c->extradata_size;
}

/* input bytes per frame */
FN(jint, FaacEncoder, b)(JNIEnv *env, jobject o, jlong h) {
    AVCodecContext *c = H(aenc, h)->c;
    return c->frame_size * c->ch_layout.nb_channels * 2;
}

/* largest output frame: 6144 bits a channel */
FN(jint, FaacEncoder, c)(JNIEnv *env, jobject o, jlong h) {
    return 768 * H(aenc, h)->c->ch_layout.nb_channels;
}

/* returns the size of the AAC frame written into out, 0 while the encoder fills its delay */
FN(jint, FaacEncoder, a__JLjava_nio_Buffer_2ILjava_nio_Buffer_2)(JNIEnv *env, jobject o, jlong h, jobject in, jint size,
                                                           jobject out) {
    aenc *a = H(aenc, h);
    int ch = a->c->ch_layout.nb_channels, n = MIN(size / (2 * ch), a->c->frame_size), i, k, len;
    int16_t *pcm = (int16_t *) ADDR(in);
    av_frame_make_writable(a->f);
    a->f->nb_samples = n;
    for (k = 0; k < ch; k++)
        for (i = 0; i < n; i++) ((float *) a->f->data[k])[i] = pcm[i * ch + k] / 32768.0f;
    if (avcodec_send_frame(a->c, a->f) < 0) return -1;
    if (avcodec_receive_packet(a->c, a->p) < 0) return 0;
    len = MIN(a->p->size, CAP(out));
    memcpy(ADDR(out), a->p->data, len);
    av_packet_unref(a->p);
    return len;
}

FN(jint, FaacEncoder, a__J)(JNIEnv *env, jobject o, jlong h) {
    aenc *a = H(aenc, h);
    avcodec_free_context(&a->c);
    av_frame_free(&a->f);
    av_packet_free(&a->p);
    free(a);
    return 1;
}

/* ---- YuvConverter: RGB565 (two bytes a pixel) or, with an angle, RGBA (four) to I420 / NV21.
 * A negative height flips the picture; the handle keeps a scratch picture for NV21. ---- */

typedef struct {
    uint8_t *tmp;
    int cap;
} yuvc;

FN(jlong, YuvConverter, a__)(JNIEnv *env, jclass c) {
    return (jlong) (intptr_t) calloc(1, sizeof(yuvc));
}

static void convert(JNIEnv *env, jlong h, jobject in, jobject out, int w, int height, int rgba, int angle,
                    int nv21) {
    yuvc *c = H(yuvc, h);
    int ah = abs(height), rot = angle == 90 || angle == 180 || angle == 270 ? angle : 0;
    int sw = rot % 180 ? ah : w, sh = rot % 180 ? w : ah, size = w * ah * 3 / 2;
    uint8_t *y = ADDR(out);
    if (nv21) {
        if (c->cap < size) c->tmp = realloc(c->tmp, c->cap = size);
        y = c->tmp;
    }
    ConvertToI420(ADDR(in), (size_t) sw * sh * (rgba ? 4 : 2), y, w, y + w * ah, w / 2, y + w * ah * 5 / 4, w / 2,
                  0, 0, sw, height < 0 ? -sh : sh, sw, sh, (enum RotationMode) rot, rgba ? FOURCC_ABGR : FOURCC_RGBP);
    if (nv21)
        I420ToNV21(y, w, y + w * ah, w / 2, y + w * ah * 5 / 4, w / 2, ADDR(out), w, ADDR(out) + w * ah, w, w, ah);
}

FN(void, YuvConverter, a__JLjava_nio_Buffer_2Ljava_nio_Buffer_2II)(JNIEnv *env, jclass k, jlong h, jobject in,
                                                               jobject out, jint w, jint ht) {
    convert(env, h, in, out, w, ht, 0, 0, 0);
}

FN(void, YuvConverter, a__JLjava_nio_Buffer_2Ljava_nio_Buffer_2III)(JNIEnv *env, jclass k, jlong h, jobject in,
                                                                jobject out, jint w, jint ht, jint angle) {
    convert(env, h, in, out, w, ht, 1, angle, 0);
}

FN(void, YuvConverter, b__JLjava_nio_Buffer_2Ljava_nio_Buffer_2II)(JNIEnv *env, jclass k, jlong h, jobject in,
                                                               jobject out, jint w, jint ht) {
    convert(env, h, in, out, w, ht, 0, 0, 1);
}

FN(void, YuvConverter, b__JLjava_nio_Buffer_2Ljava_nio_Buffer_2III)(JNIEnv *env, jclass k, jlong h, jobject in,
                                                                jobject out, jint w, jint ht, jint angle) {
    convert(env, h, in, out, w, ht, 1, angle, 1);
}

/* ---- Mp4Recorder: H.264 + AAC into MP4. Packet flags: 1 key, 2 codec config. The file starts
 * at the first key picture; audio times count AAC frames from the first one after it, and
 * packets are dropped while paused. ---- */

typedef struct {
    int w, h, fps, rate, channels, paused, started, audio_started;
    char *path;
    AVFormatContext *oc;
    AVStream *vs, *as;
    AVPacket *pkt;
    int64_t base, last_v, a_pts;
} mux;

FN(jlong, Mp4Recorder, e__)(JNIEnv *env, jobject o) {
    mux *m = calloc(1, sizeof *m);
    m->pkt = av_packet_alloc();
    m->last_v = -1;
    return (jlong) (intptr_t) m;
}

FN(void, Mp4Recorder, a__JIII)(JNIEnv *env, jobject o, jlong h, jint w, jint ht, jint fps) {
    mux *m = H(mux, h);
    m->w = w;
    m->h = ht;
    m->fps = fps;
}

FN(void, Mp4Recorder, a__JII)(JNIEnv *env, jobject o, jlong h, jint rate, jint channels) {
    H(mux, h)->rate = rate;
    H(mux, h)->channels = channels;
}

FN(void, Mp4Recorder, a__JLjava_lang_String_2)(JNIEnv *env, jobject o, jlong h, jstring path) {
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    H(mux, h)->path = strdup(s);
    (*env)->ReleaseStringUTFChars(env, path, s);
}

static const int RATES[] = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

/* creates the streams and opens the file */
FN(void, Mp4Recorder, a__J)(JNIEnv *env, jobject o, jlong h) {
    mux *m = H(mux, h);
    AVCodecParameters *p;
    int i = 0;
    if (avformat_alloc_output_context2(&m->oc, NULL, "mp4", m->path) < 0) goto fail;
    m->vs = avformat_new_stream(m->oc, NULL);
    p = m->vs->codecpar;
    p->codec_type = AVMEDIA_TYPE_VIDEO;
    p->codec_id = AV_CODEC_ID_H264;
    p->width = m->w;
    p->height = m->h;
    m->vs->time_base = (AVRational) {1, 90000};
    m->vs->avg_frame_rate = (AVRational) {m->fps, 1};
    if (m->rate > 0 && m->channels > 0) {
        while (i < 12 && RATES[i] != m->rate) i++;
        m->as = avformat_new_stream(m->oc, NULL);
        p = m->as->codecpar;
        p->codec_type = AVMEDIA_TYPE_AUDIO;
        p->codec_id = AV_CODEC_ID_AAC;
        p->sample_rate = m->rate;
        p->frame_size = 1024;
        av_channel_layout_default(&p->ch_layout, m->channels);
        p->extradata = av_mallocz(2 + AV_INPUT_BUFFER_PADDING_SIZE);
        p->extradata_size = 2;
        p->extradata[0] = 2 << 3 | i >> 1; /* AAC-LC, rate index, channels */
        p->extradata[1] = (i & 1) << 7 | m->channels << 3;
        m->as->time_base = (AVRational) {1, m->rate};
    }
    if (avio_open(&m->oc->pb, m->path, AVIO_FLAG_WRITE) >= 0) return;
fail:
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/RuntimeException"), "failed to open mp4 file");
}

static void put(mux *m, AVStream *st, uint8_t *data, int len, int64_t pts, int key) {
    AVPacket *p = m->pkt;
    p->data = data;
    p->size = len;
    p->pts = p->dts = pts;
    p->stream_index = st->index;
    p->flags = key ? AV_PKT_FLAG_KEY : 0;
    av_interleaved_write_frame(m->oc, p);
}

/* video packet */
FN(void, Mp4Recorder, a__JLjava_nio_Buffer_2IJI)(JNIEnv *env, jobject o, jlong h, jobject buf, jint len, jlong ts,
                                            jint flag) {
    mux *m = H(mux, h);
    AVCodecParameters *p = m->vs->codecpar;
    int64_t pts;
    if (flag == 2) {
        if (m->started) return;
        av_freep(&p->extradata);
        p->extradata = av_mallocz(len + AV_INPUT_BUFFER_PADDING_SIZE);
        memcpy(p->extradata, ADDR(buf), len);
        p->extradata_size = len;
        return;
    }
    if (m->paused) return;
    if (!m->started) {
        if (flag != 1 || !p->extradata || avformat_write_header(m->oc, NULL) < 0) return;
        m->started = 1;
        m->base = ts;
    }
    pts = av_rescale_q(ts - m->base, US, m->vs->time_base);
    if (pts <= m->last_v) pts = m->last_v + 1;
    m->last_v = pts;
    put(m, m->vs, ADDR(buf), len, pts, flag == 1);
}

/* audio packet */
FN(void, Mp4Recorder, b__JLjava_nio_Buffer_2IJI)(JNIEnv *env, jobject o, jlong h, jobject buf, jint len, jlong ts,
                                            jint flag) {
    mux *m = H(mux, h);
    if (flag == 2 || m->paused || !m->started || !m->as) return;
    if (!m->audio_started) {
        m->audio_started = 1;
        m->a_pts = ts > m->base ? av_rescale_q(ts - m->base, US, m->as->time_base) : 0;
    }
    put(m, m->as, ADDR(buf), len, m->a_pts, 1);
    m->a_pts += 1024;
}

FN(void, Mp4Recorder, b__J)(JNIEnv *env, jobject o, jlong h) {
    H(mux, h)->paused = 0;
}

FN(void, Mp4Recorder, c)(JNIEnv *env, jobject o, jlong h) {
    H(mux, h)->paused = 1;
}

/* the file's comment */
FN(jboolean, Mp4Recorder, b__JLjava_lang_String_2)(JNIEnv *env, jobject o, jlong h, jstring meta) {
    const char *s = (*env)->GetStringUTFChars(env, meta, NULL);
    int r = av_dict_set(&H(mux, h)->oc->metadata, "comment", s, 0);
    (*env)->ReleaseStringUTFChars(env, meta, s);
    return r >= 0;
}

/* finishes and closes the file */
FN(void, Mp4Recorder, d)(JNIEnv *env, jobject o, jlong h) {
    mux *m = H(mux, h);
    if (m->started) av_write_trailer(m->oc);
    avio_closep(&m->oc->pb);
}

FN(void, Mp4Recorder, e__J)(JNIEnv *env, jobject o, jlong h) {
    mux *m = H(mux, h);
    avformat_free_context(m->oc);
    av_packet_free(&m->pkt);
    free(m->path);
    free(m);
}

/* ---- NativeMerger: the video stream of videoFile with the audio of audioFile from start for
 * length microseconds (all of it when length <= 0), copied into videoFile ---- */

static AVFormatContext *open_input(JNIEnv *env, jstring path, enum AVMediaType type, int *index) {
    AVFormatContext *ic = NULL;
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    int r = avformat_open_input(&ic, s, NULL, NULL);
    (*env)->ReleaseStringUTFChars(env, path, s);
    if (r < 0) return NULL;
    if (avformat_find_stream_info(ic, NULL) < 0 || (*index = av_find_best_stream(ic, type, -1, -1, NULL, 0)) < 0)
        avformat_close_input(&ic);
    return ic;
}

JNIEXPORT jboolean JNICALL Java_app_codec_NativeMerger_a(JNIEnv *env, jobject o, jstring video, jstring audio,
                                                         jlong start, jlong length) {
    AVFormatContext *in[2] = {NULL, NULL}, *oc = NULL;
    AVStream *os[2];
    AVPacket *p = av_packet_alloc();
    int idx[2], i, ok = 0;
    char tmp[4096];
    const char *dst = (*env)->GetStringUTFChars(env, video, NULL);
    snprintf(tmp, sizeof tmp, "%s.merge.mp4", dst);
    in[0] = open_input(env, video, AVMEDIA_TYPE_VIDEO, &idx[0]);
    in[1] = open_input(env, audio, AVMEDIA_TYPE_AUDIO, &idx[1]);
    if (!in[0] || !in[1] || avformat_alloc_output_context2(&oc, NULL, "mp4", tmp) < 0) goto end;
    for (i = 0; i < 2; i++) {
        os[i] = avformat_new_stream(oc, NULL);
        avcodec_parameters_copy(os[i]->codecpar, in[i]->streams[idx[i]]->codecpar);
        os[i]->codecpar->codec_tag = 0;
        os[i]->time_base = in[i]->streams[idx[i]]->time_base;
    }
    if (avio_open(&oc->pb, tmp, AVIO_FLAG_WRITE) < 0 || avformat_write_header(oc, NULL) < 0) goto end;
    for (i = 0; i < 2; i++) {
        AVRational tb = in[i]->streams[idx[i]]->time_base;
        int64_t shift = i ? av_rescale_q(start, US, tb) : 0;
        int64_t end = i && length > 0 ? shift + av_rescale_q(length, US, tb) : INT64_MAX;
        while (av_read_frame(in[i], p) >= 0) {
            if (p->stream_index == idx[i] && p->pts != AV_NOPTS_VALUE && p->pts >= shift && p->pts < end) {
                p->pts -= shift;
                p->dts = p->dts == AV_NOPTS_VALUE ? p->pts : p->dts - shift;
                p->stream_index = i;
                av_packet_rescale_ts(p, tb, os[i]->time_base);
                if (av_interleaved_write_frame(oc, p) < 0) goto end;
            }
            av_packet_unref(p);
        }
    }
    ok = av_write_trailer(oc) >= 0;
end:
    if (oc) avio_closep(&oc->pb);
    avformat_free_context(oc);
    for (i = 0; i < 2; i++) avformat_close_input(&in[i]);
    av_packet_free(&p);
    if (ok) ok = rename(tmp, dst) == 0;
    else remove(tmp);
    (*env)->ReleaseStringUTFChars(env, video, dst);
    return ok;
}

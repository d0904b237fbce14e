/*
 * Encodes PCM audio to AAC-LC with an Android MediaCodec encoder and hands each encoded buffer to
 * a MediaEncoder sink. isSupported decides per device whether this path may be used, probing the
 * codec list only when the stored preference is unset, and findAacEncoder stores the chosen
 * encoder's name for the recording report. Callers set the sample rate, channel count and bit
 * rate, then call start. After that, each encode call queues one PCM chunk and drains every output
 * buffer that is already ready. stop and release end the codec, and release also handles a codec
 * that was never created.
 */
package app.codec;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import app.recorder.MediaEncoder;

import com.mob.tools.utils.DeviceHelper;

import milalia.internal.MilaLiaLog;
import milalia.internal.MilaLiaPrefs;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AacEncoder {

    /**
     * Each entry is manufacturer and model joined by "::", matched by exact, case-sensitive
     * equality against DeviceHelper's values, so a listed device is reported as unsupported before
     * the preference is read.
     */
    private static final String[] blockedDevices = new String[] {
            "motorola::XT910",
            "vivo::vivo X5Pro D",
            "xiaomi::redmi note 3"
    };

    /**
     * Set the audio channel count.
     */
    private int channelCount;

    /**
     * Set the audio stream sample rate.
     */
    private int sampleRate;

    /**
     * Set the encoding bit rate.
     */
    private int bitRate;

    private MediaCodec codec;

    private MediaCodec.BufferInfo bufferInfo;

    /**
     * Returns false below Jelly Bean or on a listed device; otherwise any value other than -1
     * counts as supported, for example a first call on a device with an AAC encoder scans, gets 1
     * and returns true.
     */
    static boolean isSupported(Context context) {
        boolean supported = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // check black list
            String model = DeviceHelper.getInstance(context).getModel();
            String device = DeviceHelper.getInstance(context).getManufacturer()
                    + "::" + model;
            for (String s : blockedDevices) {
                if (s.equals(device)) {
                    return false;
                }
            }

            int value = MilaLiaPrefs.getInstance(context).getHwAudioEncoder();
            // Zero is taken to mean not yet probed, so only then is the codec list scanned and its
            // outcome written back.
            if (value == 0) {
                value = findAacEncoder(context);
                MilaLiaPrefs.getInstance(context).setHwAudioEncoder(value == 1);
            }

            supported = value != -1;
        }

        return supported;
    }

    /**
     * Walks MediaCodecList by index, skipping decoders, and stops at the first encoder that lists
     * audio/mp4a-latm, saving its name; it returns 1 or -1 and never 0, the value isSupported
     * reserves for not probed.
     */
    private static int findAacEncoder(Context context) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if ("audio/mp4a-latm".equals(type)) {
                    MilaLiaPrefs.getInstance(context).setHwAudioEncoderName(codecInfo.getName());
                    return 1;
                }
            }
        }

        return -1;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    /**
     * The format is built from the three fields, so the setters must run first, since unset fields
     * are 0; bufferInfo exists only after a successful start, and encode depends on it.
     */
    public void start() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate,
                channelCount);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);

        this.codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
        this.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        this.codec.start();

        bufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * Timestamps are in microseconds from System.nanoTime minus pausedTime, so paused time is cut
     * from the timeline. It waits without limit for an input buffer and queues at most the
     * buffer's limit: with a 4096-byte limit and length 8192, only 4096 bytes go in and the rest
     * are dropped. Output is polled with a zero timeout until none is ready, so frames not yet
     * produced are sent on a later call. Failures are logged, not thrown.
     */
    public void encode(byte[] audioBuffer, int offset, int length, long pausedTime,
            MediaEncoder sink) {
        try {
            synchronized (codec) {
                long timestamp = System.nanoTime() / 1000 - pausedTime;
                // input
                ByteBuffer[] inputBuffers = codec.getInputBuffers();
                int index = codec.dequeueInputBuffer(-1);
                if (index >= 0) {
                    ByteBuffer buffer = inputBuffers[index];
                    buffer.clear();
                    if (length > buffer.limit()) {
                        length = buffer.limit();
                    }
                    buffer.put(audioBuffer, offset, length);

                    codec.queueInputBuffer(index, 0, length, timestamp, 0);
                }

                // output
                ByteBuffer[] outputBuffers = codec.getOutputBuffers();
                index = codec.dequeueOutputBuffer(bufferInfo, 0);
                while (index >= 0) {
                    ByteBuffer outData = outputBuffers[index];
                    if (outData != null) {
                        int flag = 0;
                        // A buffer with both bits set is tagged as a key frame (1), since that
                        // test comes first; codec config is 2 and anything else 0.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                            flag = 1;
                        } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                            flag = 2;
                        }

                        sink.encode(outData, bufferInfo.size, bufferInfo.presentationTimeUs, flag);
                    }

                    // The buffer goes back to the codec only after sink.encode returns, because
                    // outData is the codec's own memory.
                    codec.releaseOutputBuffer(index, false);
                    index = codec.dequeueOutputBuffer(bufferInfo, 0);
                }
            }
        } catch (Throwable t) {
            MilaLiaLog.getLogger().w(t);
        }
    }

    /**
     * Must come before release, which AudioEncodeController calls right after it.
     */
    public void stop() {
        codec.stop();
    }

    public void release() {
        // No codec when creating it failed
        if (codec != null) {
            codec.release();
        }
    }

}

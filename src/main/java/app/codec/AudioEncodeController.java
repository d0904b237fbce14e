/*
 * Picks between the MediaCodec-based AacEncoder and the native FaacEncoder for recorded PCM, and
 * routes their AAC output to a MediaEncoder sink. Callers set the sample rate and channel count,
 * may disable hardware, then call start(sink). write sends each chunk to whichever encoder start
 * created, and stop shuts that encoder down. markPause and markResume add up paused time, which is
 * subtracted from every timestamp so pauses leave no gap in the audio timeline.
 */
package app.codec;

import android.content.Context;

import app.recorder.MediaEncoder;

import milalia.internal.MilaLiaLog;
import milalia.internal.MilaLiaPrefs;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioEncodeController {

    /**
     * Static, so write and stop calls on every instance are serialized against one another.
     */
    private static final Object lock = new Object();

    /**
     * FaacEncoder audio encoder.
     */
    private FaacEncoder faacEncoder;

    /**
     * AAC encoder based on MediaCodec.
     */
    private AacEncoder aacEncoder;

    /**
     * target sink for encoded data.
     */
    private MediaEncoder sink;

    /**
     * Set the audio channel count.
     */
    private int channelCount;

    /**
     * Set the audio stream sample rate.
     */
    private int sampleRate;

    /**
     * Total microseconds spent paused, subtracted from every outgoing timestamp.
     */
    private long pausedMicros;

    private long pauseStartMicros;

    private boolean hardwareDisabled;

    private Context appContext;

    public AudioEncodeController(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Bit rate is fixed at 64000; open throws when the native encoder cannot be created, and from
     * start's fallback that exception leaves start.
     */
    private void initFaac() {
        faacEncoder = new FaacEncoder();
        faacEncoder.setChannelCount(channelCount);
        faacEncoder.setSampleRate(sampleRate);
        faacEncoder.setBitRate(64000);
        faacEncoder.open();

        if (sink instanceof Mp4Recorder) {
            ((Mp4Recorder) sink).setAudioEncoderName("faac");
        }
    }

    /**
     * The encoder name reported to Mp4Recorder is the one findAacEncoder stored in the
     * preferences.
     */
    private void initAac() throws IOException {
        aacEncoder = new AacEncoder();

        aacEncoder.setBitRate(64000);
        aacEncoder.setChannelCount(channelCount);
        aacEncoder.setSampleRate(sampleRate);
        aacEncoder.start();

        if (sink instanceof Mp4Recorder) {
            ((Mp4Recorder) sink).setAudioEncoderName(MilaLiaPrefs.getInstance(appContext).getHwAudioEncoderName());
        }
    }

    /**
     * FAAC consumes whole input frames, so PCM accumulates in the encoder's input buffer across
     * calls. The one-time config header goes first with flag 2, its length being the buffer
     * position open set. The first fill tops up leftovers and each later fill is a whole frame.
     * With a 2048-byte frame, 500 bytes left over, offset 0 and length 4000, it fills 1548 and
     * encodes, then fills 2048 and encodes, and stores the last 404 bytes for the next call.
     */
    private void encodeFaac(byte[] pcmBuffer, int offset, int length) {
        try {
            // codec configuration header, sent only once
            ByteBuffer bcfg = faacEncoder.takeConfigBuffer();
            if (bcfg != null) {
                long timestamp = System.nanoTime() / 1000 - pausedMicros;
                this.sink.encode(bcfg, bcfg.position(), timestamp, 2);
            }

            int written = 0;

            ByteBuffer ib = faacEncoder.getInputBuffer();
            int limit = ib.limit();
            int fillLength = limit - ib.position();
            int remaining = length - (written + offset);

            while (fillLength <= remaining) {
                // encode
                ib.put(pcmBuffer, written + offset, fillLength);

                ByteBuffer ob = faacEncoder.getOutputBuffer();
                ob.position(0);

                long timestamp = System.nanoTime() / 1000 - pausedMicros;
                int size = faacEncoder.encode(ib, ob);
                if (size > 0) {
                    this.sink.encode(ob, size, timestamp, 1);
                }

                written += fillLength;
                remaining = length - (written + offset);
                ib.position(0);
                fillLength = limit;
            }

            ib.put(pcmBuffer, written + offset, remaining);
        } catch (Throwable t) {
            MilaLiaLog.getLogger().w(t);
        }
    }

    private void encodeAac(byte[] buffer, int offset, int length) {
        try {
            // encode
            aacEncoder.encode(buffer, offset, length, pausedMicros, sink);
        } catch (Throwable t) {
            MilaLiaLog.getLogger().w(t);
        }
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Only takes effect if called before start, which is where the flag is read.
     */
    public void disableHardware() {
        hardwareDisabled = true;
    }

    public void markPause() {
        this.pauseStartMicros = System.nanoTime() / 1000;
    }

    /**
     * Expects a preceding markPause: a pause from 10,000,000 µs to 12,500,000 µs adds 2,500,000
     * µs.
     */
    public void markResume() {
        this.pausedMicros += (System.nanoTime() / 1000 - pauseStartMicros);
    }

    /**
     * If the hardware path throws, the error is logged, the partially started AacEncoder is
     * released and FAAC is used instead.
     */
    public void start(MediaEncoder sink) {
        this.sink = sink;
        if (!hardwareDisabled && AacEncoder.isSupported(appContext)) {
            try {
                initAac();
            } catch (Throwable t) {
                MilaLiaLog.getLogger().w(t);
                aacEncoder.release();
                aacEncoder = null;
                initFaac();
            }
        } else {
            initFaac();
        }
    }

    /**
     * Does nothing before start and after stop, when both encoders are null.
     */
    public void write(byte[] audioBuffer, final int offset, final int length) {
        synchronized (lock) {
            if (aacEncoder != null) {
                encodeAac(audioBuffer, offset, length);
            } else if (faacEncoder != null) {
                encodeFaac(audioBuffer, offset, length);
            }
        }
    }

    /**
     * Clearing the reference makes later write calls do nothing.
     */
    public void stop() {
        synchronized (lock) {
            if (aacEncoder != null) {
                aacEncoder.stop();
                aacEncoder.release();
                aacEncoder = null;
            } else if (faacEncoder != null) {
                faacEncoder.close();
                faacEncoder = null;
            }
        }
    }

}

/*
 * Abstract encoder contract. Subclasses implement prepare, start, write, encode, stop and release,
 * and read the protected audio and picture fields that the two final setters fill.
 * ScreenRecorder.addEncoder hands an instance to its Recorder as the frame sink, but only while
 * the recorder is idle.
 */
package app.recorder;

import java.nio.Buffer;

public abstract class MediaEncoder {

    public static final int MODE_NONE = 0;
    public static final int MODE_VIDEO = 1;
    public static final int MODE_AUDIO = 2;

    protected int sampleRate;
    protected int channelCount;
    protected int width;
    protected int height;
    protected int bitrate;

    public abstract void prepare();

    public abstract void start();

    public abstract void write(Buffer buffer, int size, long presentationTimeUs, int flags);

    /**
     * Both final setters only store their values for subclasses to read.
     */
    public final void setSampleParams(int sampleRate, int channelCount) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    public final void setDimensions(int width, int height, int bitrate) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }

    public abstract void stop();

    public abstract void encode(Buffer buffer, int size, long presentationTimeUs, int flags);

    public abstract void release();
}

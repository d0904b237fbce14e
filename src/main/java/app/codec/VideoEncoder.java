/*
 * Holds video encoder settings in fields and passes them to native code only in open, which
 * returns the handle every later call uses. The lifecycle is open, start, then encode and
 * readOutput, then stop and close. open, start, stop and close throw RuntimeException on a zero
 * result, while encode only logs a negative result and returns it. Setters therefore affect only a
 * later open. getPending, getTimestamp and getOutputFlags return native values for the handle.
 */
package app.codec;

import milalia.internal.MilaLiaLog;

import java.nio.Buffer;

/**
 * Java wrapper for the native video encoder.
 */
public class VideoEncoder {

    private long handle;

    private int bitrate;

    private int profile;

    private int width;

    private int height;

    private int frameRate;

    public int readOutput(Buffer buf, int size) {
        return a(handle, buf, size);
    }

    /**
     * A negative result is logged with a new Throwable for its stack trace and still returned, so
     * the caller decides what to do.
     */
    public int encode(Buffer buf, long pts) {
        int ret = a(handle, buf, pts);
        if (ret < 0) {
            MilaLiaLog.getLogger().w(new Throwable("encode error"));
        }
        return ret;
    }

    /**
     * Throws on a zero handle, leaving handle 0 for any later call.
     */
    public void open() {
        this.handle = a(bitrate, frameRate, width, height, profile);
        if (handle == 0) {
            throw new RuntimeException("failed to open encoder!");
        }
    }

    private native long a(int bitrate, int frameRate, int width,
                          int height, int profile);

    public void start() {
        int ret = a(handle);
        if (ret == 0) {
            throw new RuntimeException("failed to start encoder!");
        }
    }

    private native int a(long handle);

    private native int a(long handle, Buffer buf, int size);

    private native int a(long handle, Buffer buf, long pts);

    public void stop() {
        int ret = d(handle);
        if (ret == 0) {
            throw new RuntimeException("failed to stop encoder!");
        }
    }

    private native int d(long handle);

    public void close() {
        int ret = f(handle);
        if (ret == 0) {
            throw new RuntimeException("failed to close encoder!");
        }
    }

    private native int f(long handle);

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setProfile(int profile) {
        this.profile = profile;
    }

    public int getPending() {
        return b(handle);
    }

    private native int b(long handle);

    public long getTimestamp() {
        return c(handle);
    }

    private native long c(long handle);

    public int getOutputFlags() {
        return e(handle);
    }

    private native int e(long handle);

}

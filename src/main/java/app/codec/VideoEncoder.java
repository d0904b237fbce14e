package app.codec;

import milalia.internal.MilaLiaLog;

import java.nio.Buffer;

/**
 * Java wrapper for the native video encoder.
 */
public class VideoEncoder {

    private long handle;

    private int sourceWidth;

    private int profile;

    private int targetWidth;

    private int targetHeight;

    private int sourceHeight;

    public int pushFrame(Buffer buf, int flag) {
        return a(handle, buf, flag);
    }

    /**
     * Negative results are logged as encode errors and still returned to the caller.
     */
    public int pushTimedFrame(Buffer buf, long pts) {
        int ret = a(handle, buf, pts);
        if (ret < 0) {
            MilaLiaLog.getLogger().w(new Throwable("encode error"));
        }
        return ret;
    }

    public void open() {
        this.handle = a(sourceWidth, sourceHeight, targetWidth, targetHeight, profile);
        if (handle == 0) {
            throw new RuntimeException("failed to open encoder!");
        }
    }

    private native long a(int sourceWidth, int sourceHeight, int targetWidth,
                          int targetHeight, int profile);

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

    /**
     * The value is stored in sourceWidth, which open passes as the first native argument.
     */
    public void setFrameRate(int fps) {
        this.sourceWidth = fps;
    }

    public void setSize(int width, int height) {
        this.targetWidth = width;
        this.targetHeight = height;
    }

    /**
     * The value is stored in sourceHeight, which open passes as the second native argument.
     */
    public void setKeyFrameInterval(int interval) {
        this.sourceHeight = interval;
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

    public int getFrameCount() {
        return e(handle);
    }

    private native int e(long handle);

}

/*
 * Static front end to native pixel conversion. One handle is created in the static initializer
 * when the class loads and is shared by every call. The public methods select among four natives:
 * I420 or NV21 output, each with or without a rotation angle. Buffers are passed straight through,
 * so callers supply buffers of the right size.
 */
package app.codec;

import java.nio.Buffer;

public final class YuvConverter {

    private static final long handle;

    static {
        handle = a();
    }

    private static final native long a();

    private static final native void a(long handle, Buffer inBuf, Buffer outBuf,
                                       int width, int height);

    private static final native void a(long handle, Buffer inBuf,
                                       Buffer outBuf, int width,
                                       int height, int angle);

    private static final native void b(long handle, Buffer inBuf, Buffer outBuf,
                                       int width, int height);

    private static final native void b(long handle, Buffer inBuf,
                                       Buffer outBuf, int width,
                                       int height, int angle);

    public static final void convertToI420(Buffer in, Buffer i420, int width, int height) {
        a(handle, in, i420, width, height);
    }

    public static final void convertToI420Rotated(Buffer in, Buffer i420, int width, int height,
                                                  int angle) {
        a(handle, in, i420, width, height, angle);
    }

    public static final void convertToNv21(Buffer in, Buffer nv21, int width, int height) {
        b(handle, in, nv21, width, height);
    }

    public static final void convertToNv21Rotated(Buffer in, Buffer nv21, int width, int height,
                                                  int angle) {
        b(handle, in, nv21, width, height, angle);
    }

}

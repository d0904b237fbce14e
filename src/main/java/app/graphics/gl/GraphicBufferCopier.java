package app.graphics.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Copies a recorded frame into a recorder buffer as RGB565, two bytes a pixel, bottom row first
 * as GL reads it.
 */
public class GraphicBufferCopier {

    private static ByteBuffer rgba;

    /**
     * Converts width by height RGBA pixels read back from GL (src; nothing when null) into dst.
     */
    public static void readTextureInto(int width, int height, ByteBuffer src, ByteBuffer dst) {
        if (src == null) {
            return;
        }
        dst.clear();
        dst.order(ByteOrder.LITTLE_ENDIAN);
        // Absolute gets leave src's position unchanged.
        for (int i = 0, end = width * height * 4; i < end; i += 4) {
            int r = src.get(i) & 0xff, g = src.get(i + 1) & 0xff, b = src.get(i + 2) & 0xff;
            // Red keeps its top 5 bits, green 6 and blue 5, and alpha is dropped. White
            // (255,255,255) becomes 0xFFFF, written low byte first.
            dst.putShort((short) ((r >> 3) << 11 | (g >> 2) << 5 | b >> 3));
        }
    }

    /**
     * Reads the texture's width by height pixels now into dst. They are read with glReadPixels,
     * which packs rows alike on every GPU, so powerVr changes nothing here.
     */
    public static void copyWindow(int width, int height, int texture, boolean powerVr, ByteBuffer dst) {
        FramebufferTarget gl = GlCapabilities.isEsCm11() ? new FramebufferTargetEs1() : new FramebufferTarget();
        // The texture is attached to a temporary framebuffer, which is bound, so glReadPixels
        // reads from it.
        int framebuffer = gl.newFramebuffer(texture);
        // The shared scratch buffer only grows, and is reused by smaller frames.
        if (rgba == null || rgba.capacity() < width * height * 4) {
            rgba = ByteBuffer.allocateDirect(width * height * 4);
        }
        rgba.clear();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
        gl.bindFramebuffer(0);
        gl.deleteFramebuffer(framebuffer);
        readTextureInto(width, height, rgba, dst);
    }

}

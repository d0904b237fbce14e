/*
 * Off-screen rendering for OpenGL ES 2.0. allocate creates an RGBA texture and a framebuffer
 * object attached to it, bind sends later drawing into that texture, and activate draws the
 * texture as a full-viewport quad into another target or onto the window, then leaves the window
 * bound. The quad's shader program is built on the first draw and kept until release. readPixels
 * copies the texture's contents into a direct buffer made on first use. Framebuffer calls and
 * drawing go through package-private methods, so a subclass can replace them while sharing
 * allocate, activate and readPixels.
 */
package app.graphics.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A render target on OpenGL ES 2.0: a framebuffer object drawing into an RGBA texture, shown
 * elsewhere through a plain textured quad. Its pixels can be read back into a buffer of its own.
 */
public class FramebufferTarget extends RenderTarget {

    /**
     * Clip-space position p in -1..1 maps to texture coordinates by p*0.5+0.5, so corner (-1,-1)
     * samples (0,0) and (1,1) samples (1,1).
     */
    private static final String VERTEX = "attribute vec2 p; varying vec2 t;"
            + "void main() { t = p * 0.5 + 0.5; gl_Position = vec4(p, 0.0, 1.0); }";
    private static final String FRAGMENT = "precision mediump float; uniform sampler2D s; varying vec2 t;"
            + "void main() { gl_FragColor = texture2D(s, t); }";
    /**
     * Four vertices of two floats each, at 4 bytes a float, give 4*2*4 = 32 bytes. They are in
     * native order for a client-side array, and in triangle-strip order so two triangles cover the
     * viewport.
     */
    private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(new float[] {-1, -1, 1, -1, -1, 1, 1, 1});

    private int framebuffer;
    private final int[] texture = new int[1];
    /**
     * Zero until drawTexture first links the quad shader; release sets it back to zero so the next
     * draw builds it again.
     */
    private int program;
    /**
     * Made on the first readPixels with the size at that time, and reused by later reads.
     */
    private ByteBuffer pixels;

    @Override
    public void allocate(int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // With null data, storage is allocated but no pixels are uploaded, so the contents are
        // undefined until something is drawn into it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        // newFramebuffer leaves the new framebuffer bound, so the window is bound again right
        // after.
        framebuffer = newFramebuffer(texture[0]);
        bindFramebuffer(0);
    }

    @Override
    public void release() {
        deleteFramebuffer(framebuffer);
        GLES20.glDeleteTextures(1, texture, 0);
        // Zero means no draw has built the program yet, so there is nothing to delete.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    @Override
    public void bind() {
        bindFramebuffer(framebuffer);
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void activate(RenderTarget target) {
        // A non-null target is cast, so it must be a FramebufferTarget or a subclass; null selects
        // the window, which gets this target's own size as its viewport.
        bindFramebuffer(target == null ? 0 : ((FramebufferTarget) target).framebuffer);
        int w = target == null ? width : target.width;
        int h = target == null ? height : target.height;
        GLES20.glViewport(0, 0, w, h);
        // State that would blend, depth-test, clip or cull the copy is turned off, so the texture
        // replaces whatever is in the viewport.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        drawTexture(w, h);
        // Callers find the window bound afterwards, whichever target was drawn into.
        bindFramebuffer(0);
    }

    @Override
    public int getTexture() {
        return texture[0];
    }

    /**
     * Reads this target's RGBA pixels (bottom row first) into its pixel buffer.
     */
    public void readPixels() {
        if (pixels == null) {
            pixels = ByteBuffer.allocateDirect(width * height * 4);
        }
        // clear resets the position to 0, so each read writes from the start of the buffer.
        pixels.clear();
        // glReadPixels reads from the bound framebuffer, so this target's framebuffer must be
        // bound for the read.
        bindFramebuffer(framebuffer);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        bindFramebuffer(0);
    }

    /**
     * What readPixels read last; null before the first read.
     */
    public ByteBuffer getPixelBuffer() {
        return pixels;
    }

    /**
     * A framebuffer object that draws into texture.
     */
    int newFramebuffer(int texture) {
        int[] id = new int[1];
        GLES20.glGenFramebuffers(1, id, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, id[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                texture, 0);
        return id[0];
    }

    /**
     * Binds the framebuffer object; 0 is the window.
     */
    void bindFramebuffer(int framebuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
    }

    void deleteFramebuffer(int framebuffer) {
        GLES20.glDeleteFramebuffers(1, new int[] {framebuffer}, 0);
    }

    /**
     * Draws the bound texture over the whole viewport, w by h.
     */
    void drawTexture(int w, int h) {
        if (program == 0) {
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
            GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
            // Binding p to location 0 before linking matches the attribute index 0 that
            // glVertexAttribPointer uses below.
            GLES20.glBindAttribLocation(program, 0, "p");
            GLES20.glLinkProgram(program);
        }
        GLES20.glUseProgram(program);
        // Sampler s reads texture unit 0, the unit that activate selects and binds the texture to.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "s"), 0);
        // With no array buffer bound, GL reads the vertices from the QUAD client buffer instead of
        // from a buffer object.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        // The put in QUAD's initializer left its position at the end; rewinding makes GL start at
        // the first vertex.
        QUAD.position(0);
        GLES20.glEnableVertexAttribArray(0);
        GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 0, QUAD);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(0);
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

}

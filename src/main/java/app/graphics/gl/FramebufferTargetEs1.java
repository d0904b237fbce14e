/*
 * A variant of FramebufferTarget for OpenGL ES-CM 1.1. It keeps the parent's texture setup,
 * activate and readPixels, but swaps the framebuffer calls for their OES extension forms and
 * replaces the shader quad with a fixed-function texture draw.
 */
package app.graphics.gl;

import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLES11Ext;

/**
 * A render target on OpenGL ES-CM 1.1: framebuffer objects of GL_OES_framebuffer_object, shown
 * elsewhere with glDrawTexiOES.
 */
public class FramebufferTargetEs1 extends FramebufferTarget {

    @Override
    int newFramebuffer(int texture) {
        int[] id = new int[1];
        GLES11Ext.glGenFramebuffersOES(1, id, 0);
        GLES11Ext.glBindFramebufferOES(GLES11Ext.GL_FRAMEBUFFER_OES, id[0]);
        GLES11Ext.glFramebufferTexture2DOES(GLES11Ext.GL_FRAMEBUFFER_OES, GLES11Ext.GL_COLOR_ATTACHMENT0_OES,
                GLES10.GL_TEXTURE_2D, texture, 0);
        return id[0];
    }

    @Override
    void bindFramebuffer(int framebuffer) {
        GLES11Ext.glBindFramebufferOES(GLES11Ext.GL_FRAMEBUFFER_OES, framebuffer);
    }

    @Override
    void deleteFramebuffer(int framebuffer) {
        GLES11Ext.glDeleteFramebuffersOES(1, new int[] {framebuffer}, 0);
    }

    @Override
    void drawTexture(int w, int h) {
        GLES10.glEnable(GLES10.GL_TEXTURE_2D);
        // A white color leaves the texture's colors unchanged when they are combined with the
        // current color.
        GLES10.glColor4f(1, 1, 1, 1);
        // The crop rectangle covers the whole texture at this target's width by height, so
        // glDrawTexiOES scales all of it to w by h at the viewport origin.
        GLES11.glTexParameteriv(GLES10.GL_TEXTURE_2D, GLES11Ext.GL_TEXTURE_CROP_RECT_OES,
                new int[] {0, 0, width, height}, 0);
        GLES11Ext.glDrawTexiOES(0, 0, 0, w, h);
    }

}

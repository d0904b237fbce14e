/*
 * Stand-in for the Cocos2d-x Java library (not to be had here): the members the recording
 * library calls, over GLSurfaceView.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The view a Cocos2d-x game draws in: an OpenGL ES 2.0 surface run by a Cocos2dxRenderer.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
    }

    public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        setRenderer(renderer);
    }

}

/*
 * Connects a Cocos2d-x renderer to a Cocos2dRecorder. onDrawFrame saves the GL handle and hands
 * the frame to the recorder, which calls drawFrame back to run the game's own drawing. setRecorder
 * must be called before the surface changes or draws.
 */
package app.recorder2;

import org.cocos2dx.lib.Cocos2dxRenderer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A Cocos2d-x renderer whose frames are drawn through a Cocos2dRecorder.
 */
abstract class Cocos2dRecordRenderer extends Cocos2dxRenderer {

    private Cocos2dRecorder recorder;
    private GL10 gl;

    void setRecorder(Cocos2dRecorder recorder) {
        this.recorder = recorder;
        // The link goes both ways so the recorder's onDraw can reach drawFrame.
        recorder.renderer = this;
    }

    /**
     * Runs r on the GL thread.
     */
    public abstract void setPostRunnable(Runnable r);

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        recorder.resize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        this.gl = gl;
        recorder.renderFrame();
    }

    void drawFrame() {
        super.onDrawFrame(gl);
    }

}

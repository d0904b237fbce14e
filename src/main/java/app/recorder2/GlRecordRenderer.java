/*
 * Wraps the game's GLSurfaceView.Renderer. Surface creation and changes pass straight through,
 * while each frame goes to the GLSurfaceRecorder, which calls drawFrame back to run the game's
 * onDrawFrame with the GL handle saved for that frame. setRecorder and setRenderer must both be
 * called before the view starts rendering.
 */
package app.recorder2;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer a RecordGLSurfaceView runs: each frame of the game's renderer is drawn through
 * its recorder.
 */
class GlRecordRenderer implements GLSurfaceView.Renderer {

    private GLSurfaceRecorder recorder;
    private GLSurfaceView.Renderer renderer;
    private GL10 gl;

    void setRecorder(GLSurfaceRecorder recorder) {
        this.recorder = recorder;
        recorder.renderer = this;
    }

    void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    /**
     * The surface size (the view's).
     */
    void setSize(int width, int height) {
        recorder.resize(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        renderer.onSurfaceCreated(gl, config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The recorder is not resized here; its size arrives through setSize.
        renderer.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Saved so drawFrame, called from inside renderFrame, can pass the same handle to the
        // game's renderer.
        this.gl = gl;
        recorder.renderFrame();
    }

    void drawFrame() {
        renderer.onDrawFrame(gl);
    }

}

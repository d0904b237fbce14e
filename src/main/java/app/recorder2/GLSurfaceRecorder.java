package app.recorder2;

import android.content.Context;

/**
 * Records the game of a RecordGLSurfaceView: the frames its renderer draws go through the
 * off-screen targets into the recorder, which the game controls through getHelper().
 */
public class GLSurfaceRecorder extends GlFrameRenderer {

    /**
     * Set by GlRecordRenderer.setRecorder. onDraw calls through it, so it must be set before the
     * first frame is drawn.
     */
    GlRecordRenderer renderer;

    public GLSurfaceRecorder(Context context, String appKey, String appSecret) {
        super(context, appKey, appSecret);
    }

    @Override
    protected void onDraw() {
        renderer.drawFrame();
    }

}

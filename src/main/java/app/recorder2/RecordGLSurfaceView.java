/*
 * GLSurfaceView base that records its own drawing. Construction builds a GLSurfaceRecorder from
 * the subclass's config and renderer names, plus a RecordRenderer tied to it. setRecordRenderer
 * wraps the app's renderer in that RecordRenderer and installs it, and size changes reach it
 * outside edit-mode previews.
 */
package app.recorder2;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public abstract class RecordGLSurfaceView extends GLSurfaceView {
    
    private GLSurfaceRecorder recorder;
    private GlRecordRenderer renderer;
    
    public RecordGLSurfaceView(Context context) {
        super(context);
        init(context);
    }
    
    public RecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // These abstract getters run from the constructor, so the subclass's fields are not yet
        // initialized when they are called.
        recorder = new GLSurfaceRecorder(context, this.getConfigName(), this.getRendererName());
        renderer = new RecordRenderer(this);
        renderer.setRecorder(recorder);
    }
    
    protected abstract String getConfigName(); 
    
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        if (!isInEditMode()) {
            renderer.setSize(width, height);
        }
    }
    
    public final void setRecordRenderer(Renderer render) {
        renderer.setRenderer(render);
        super.setRenderer(renderer);
    }
    
    protected abstract String getRendererName();

    public final GLSurfaceRecorder getGlConfig() {
        return recorder;
    }
    
    
}

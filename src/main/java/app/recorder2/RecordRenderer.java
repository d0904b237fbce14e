/*
 * Recording GL renderer that keeps the RecordGLSurfaceView it was created for.
 */
package app.recorder2;

class RecordRenderer extends GlRecordRenderer {
    
    final RecordGLSurfaceView surfaceView;
    
    RecordRenderer(RecordGLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }
    
}

/*
 * Receives the current playback position, in milliseconds, from VideoSurfaceView's ticker.
 */
package app.ui.widget;

public interface ProgressListener {
    void onProgress(int progress);
}

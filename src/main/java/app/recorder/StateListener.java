/*
 * Receives every ScreenRecorder.setState call with the recorder and the new state.
 */
package app.recorder;

public interface StateListener {
    void onStateChanged(ScreenRecorder recorder, int state);
}

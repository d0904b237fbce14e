/*
 * Completion callback for Recorder.pauseAsync: a message whose what is 1 moves the recorder to
 * STATE_MUXER_PAUSED, and any other message changes nothing.
 */
package app.recorder;

import android.os.Handler;
import android.os.Message;

class MuxerPauseHandler implements Handler.Callback {

    final ScreenRecorder recorder;

    MuxerPauseHandler(ScreenRecorder recorder) {
        this.recorder = recorder;
    }

    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            recorder.handleMuxerPause();
        }

        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

}

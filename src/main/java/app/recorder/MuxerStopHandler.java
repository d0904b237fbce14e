/*
 * Completion callback for Recorder.stopAsync: a message whose what is 1 returns the recorder to
 * STATE_IDLE, so start is accepted again.
 */
package app.recorder;

import android.os.Handler;
import android.os.Message;

class MuxerStopHandler implements Handler.Callback {

    final ScreenRecorder recorder;

    MuxerStopHandler(ScreenRecorder recorder) {
        this.recorder = recorder;
    }

    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            recorder.handleMuxerStop();
        }

        return false;
    }

}

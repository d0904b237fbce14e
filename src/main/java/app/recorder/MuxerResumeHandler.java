/*
 * Completion callback for Recorder.resumeAsync: a message whose what is 1 returns the recorder to
 * STATE_RECORDING, so frames and audio are forwarded again.
 */
package app.recorder;

import android.os.Handler;
import android.os.Message;

class MuxerResumeHandler implements Handler.Callback {

    final ScreenRecorder recorder;

    MuxerResumeHandler(ScreenRecorder recorder) {
        this.recorder = recorder;
    }

    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            recorder.handleMuxerResume();
        }

        return false;
    }

}

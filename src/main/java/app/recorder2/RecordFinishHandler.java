/*
 * Handler callback that VideoRecorder.stopCapture passes to the capture dialog's stopRecording;
 * when its message arrives it stops the owner's muxer.
 */
package app.recorder2;

import android.os.Handler;
import android.os.Message;

class RecordFinishHandler implements Handler.Callback {
    final VideoRecorder owner;
    RecordFinishHandler(VideoRecorder recorder) {
        owner = recorder;
    }

    public boolean handleMessage(Message msg) {
        owner.stopMuxer();
        return false;
    }
}

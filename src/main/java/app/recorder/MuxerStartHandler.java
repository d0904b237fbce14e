/*
 * Receives the result of Recorder.prepareAsync. A what of 1 goes to onMuxerStart, which also
 * applies any pending pause or stop. Any other value logs the failure and returns the recorder to
 * idle.
 */
package app.recorder;

import milalia.internal.MilaLiaLog;

import android.os.Handler;
import android.os.Message;

class MuxerStartHandler implements Handler.Callback {

    final ScreenRecorder recorder;

    MuxerStartHandler(ScreenRecorder recorder) {
        this.recorder = recorder;
    }

    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            recorder.onMuxerStart();
        } else {
            MilaLiaLog.getLogger().i(">>>>>>>>>>>>>>>>>>> Recorder.startMuxer failed", new Object[0]);
            recorder.setState(ScreenRecorder.STATE_IDLE);
        }

        return false;
    }

}

/*
 * Handler callback that calls forceStop on the owner held by its DurationToastCallback2 when its
 * message is handled.
 */
package app.recorder2;

import android.os.Handler;
import android.os.Message;

class RecordStopHandler implements Handler.Callback {
    final DurationToastCallback2 owner;
    RecordStopHandler(DurationToastCallback2 toastCallback2) {
        owner = toastCallback2;
    }

    @Override
    public boolean handleMessage(Message msg) {
        owner.owner.forceStop();
        return false;
    }
}

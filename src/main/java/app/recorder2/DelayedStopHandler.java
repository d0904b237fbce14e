/*
 * Handler callback that stops the owning ShortDurationHandler's recorder when its delayed message
 * arrives, returning false so the message stays unconsumed.
 */
package app.recorder2;

import android.os.Handler;
import android.os.Message;

class DelayedStopHandler implements Handler.Callback {
    final ShortDurationHandler owner;
    DelayedStopHandler(ShortDurationHandler handler) {
        owner = handler;
    }

    public boolean handleMessage(Message message) {
        owner.recorder.stopRecording();
        return false;
    }
}

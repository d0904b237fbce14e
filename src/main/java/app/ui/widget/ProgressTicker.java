/*
 * Reports the owner's current player position to its progress listener and reschedules itself
 * every 333 ms. The loop ends once the view is released, has no listener or is not playing. It
 * runs again when play or onPrepared sends message 1.
 */
package app.ui.widget;

import android.os.Handler;
import android.os.Message;

import com.mob.tools.utils.UIHandler;

class ProgressTicker implements Handler.Callback {
    final VideoSurfaceView owner;

    ProgressTicker(VideoSurfaceView owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (!owner.released && owner.progressListener != null && owner.isPlaying()) {
            owner.progressListener.onProgress(owner.players[owner.currentIndex].getCurrentPosition());
            UIHandler.sendEmptyMessageDelayed(1, 333, this);
        }
        return false;
    }
    
}

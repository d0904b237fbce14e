/*
 * Finishes a player switch in VideoSurfaceView. When the new player's seek ends, this handler
 * removes itself so its own seekTo cannot re-enter it. It then moves the display across, seeks to
 * the previous player's position again, and stops and resets the previous player for the next
 * prepare.
 */
package app.ui.widget;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnSeekCompleteListener;

class SeekCompleteHandler implements OnSeekCompleteListener {
    final VideoSurfaceView owner;
    final MediaPlayer previousPlayer;

    SeekCompleteHandler(VideoSurfaceView owner, MediaPlayer previousPlayer) {
        this.owner = owner;
        this.previousPlayer = previousPlayer;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        mp.setOnSeekCompleteListener(null);
        previousPlayer.setDisplay(null);
        mp.setDisplay(owner.getHolder());
        mp.seekTo(previousPlayer.getCurrentPosition());
        previousPlayer.stop();
        previousPlayer.reset();
    }
    
}

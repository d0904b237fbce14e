/*
 * MediaPlayer that makes its owner view's black background transparent each time it starts
 * playing.
 */
package app.ui.widget;

import android.media.MediaPlayer;

class InnerPlayer extends MediaPlayer {
    final VideoSurfaceView owner;

    InnerPlayer(VideoSurfaceView owner) {
        this.owner = owner;
    }

    @Override
    public void start() {
        owner.setBackgroundColor(0x00000000);
        super.start();
    }
    
}

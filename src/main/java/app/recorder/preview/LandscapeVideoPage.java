/*
 * Plays one recorded video full screen under an overlay of controls, and asks the host to turn the
 * screen to match the video's shape. The surface view reports prepare, progress and completion
 * back here, the seek bar reports drags and user changes, and taps on the controls and on a
 * transparent overlay reach onClick. Message 1 on the shared handler is a ten-second timer that
 * hides the controls; most callbacks that show the controls remove it and post it again so only
 * one is pending. The paused, seeking and resumeSeekNeeded flags carry state between callbacks,
 * and videoSize doubles as the mark that the player is prepared.
 */
package app.recorder.preview;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import milalia.MilaLia;
import milalia.internal.MilaLiaContext;
import milalia.internal.MilaLiaLog;
import app.ui.widget.ProgressListener;
import app.ui.widget.SeekBarView2;
import app.ui.widget.SeekListener;
import app.ui.widget.VideoSurfaceView;
import com.mob.tools.utils.BitmapHelper;

public class LandscapeVideoPage extends BasePlayerPage
        implements ProgressListener, SeekListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    /**
     * Set by onPause and cleared by onResume; while set, onPrepared and a rotation call holdStart
     * on the player.
     */
    private boolean paused;
    /**
     * True between onDragStart and onDragStop; while true the hide timer only reposts itself.
     */
    private boolean seeking;
    /**
     * Set when playback completes; the next play tap seeks first and then clears it.
     */
    private boolean resumeSeekNeeded;
    /**
     * Screen orientation read in onPrepared; onConfigurationChanged compares the new orientation
     * against it.
     */
    private int orientation;
    /**
     * Video width and height from the player; null until onPrepared runs.
     */
    private int[] videoSize;
    /**
     * Transparent full-size view added last, so it sits above the controls; it is visible only
     * while the controls are hidden, so a tap brings them back instead of reaching a button.
     */
    private View touchOverlay;
    private VideoSurfaceView videoView;
    private VideoPlayerLayout controlView;

    /**
     * Builds the layers in stacking order (video, controls, touch overlay), then starts preparing
     * and arms the hide timer. The video must already be set, since both the controls and the path
     * read it.
     */
    @Override
    public void setup() {
        RelativeLayout layout = new RelativeLayout(host.getContext());
        setView(layout);

        videoView = new VideoSurfaceView(host.getContext());
        videoView.setOnPreparedListener(this);
        videoView.setProgressListener(this);
        videoView.setOnCompletionListener(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(videoView, lp);

        controlView = new VideoPlayerLayout(host.getContext());
        controlView.setVideo(video);
        controlView.closeButton.setOnClickListener(this);
        // The more button stays hidden unless at least one callback is registered with MilaLia.
        if (MilaLia.getCallbacks().size() > 0) {
            controlView.moreButton.setVisibility(View.VISIBLE);
            controlView.moreButton.setOnClickListener(this);
        }
        controlView.toggleButton.setOnClickListener(this);
        controlView.progressBar.setProgressListener(this);
        layout.addView(controlView, new RelativeLayout.LayoutParams(-1, -1));

        touchOverlay = new View(host.getContext());
        lp = new RelativeLayout.LayoutParams(-1, -1);
        layout.addView(touchOverlay, lp);
        touchOverlay.setOnClickListener(this);
        touchOverlay.setVisibility(View.INVISIBLE);

        videoView.setVideoUri(Uri.parse(video.getPath()));
        // A failed prepare is only logged; the page stays open, and videoSize stays null unless
        // onPrepared runs later.
        try {
            videoView.prepare();
        } catch (Throwable t) {
            MilaLiaLog.getLogger().w(t);
        }
        // First arm of the hide timer: after 10000 ms without interaction, handleMessage hides the
        // controls.
        handler.sendEmptyMessageDelayed(1, 10000);
    }

    @Override
    public void onProgress(int position) {
        // position is in milliseconds; the label gets whole seconds, e.g. 65432 gives 65, while
        // the bar keeps the raw value against its millisecond max.
        controlView.currentTime.setText(MilaLiaContext.formatTime(position / 1000));
        controlView.progressBar.setProgress(position);
    }

    @Override
    public void onDragStart(SeekBarView2 seekBar) {
        seeking = true;
    }

    @Override
    public void onProgressChanged(SeekBarView2 seekBar, int progress,
                                  boolean fromUser) {
        // Only changes flagged as coming from the user reach seekTo; progress is on the bar's
        // millisecond scale.
        if (fromUser) {
            try {
                videoView.seekTo(progress);
            } catch (Throwable t) {
                MilaLiaLog.getLogger().w(t);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only a real rotation refits, and only once onPrepared has set videoSize; before that
        // there is nothing to fit.
        if (videoSize != null && orientation != newConfig.orientation) {
            // The control has the turned size only once it is laid out again.
            controlView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The listener removes itself first so the refit happens once per rotation,
                    // not on every later layout.
                    controlView.removeOnLayoutChangeListener(this);
                    int[] controlSize = new int[] {right - left, bottom - top};
                    // fixRect takes the video size and the newly laid out control size and returns
                    // the size given to the surface.
                    int[] size = BitmapHelper.fixRect(videoSize, controlSize);
                    videoView.fitVideoSize(size[0], size[1]);
                }
            });

            // While paused, holdStart is called again after the refit, as onPrepared does.
            if (paused) {
                videoView.holdStart();
            }
        }
    }

    public void onPrepared(MediaPlayer mp) {
        // The bar runs from 0 to the duration in milliseconds; the label shows whole seconds.
        int duration = mp.getDuration();
        controlView.progressBar.setMax(duration);
        controlView.totalTime.setText(MilaLiaContext.formatTime(duration / 1000));

        videoSize = new int[]{mp.getVideoWidth(), mp.getVideoHeight()};
        orientation = host.getOrientation();
        // A video wider than tall shown in portrait, e.g. 1920 by 1080, asks for landscape, and
        // one taller than wide in landscape asks for portrait; either request leaves fitting to
        // onConfigurationChanged. A square video, or one already matching the screen, is fitted at
        // once to the current control size.
        if (orientation == Configuration.ORIENTATION_PORTRAIT && videoSize[0] > videoSize[1]) {
            host.requestLandscapeOrientation();
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE && videoSize[0] < videoSize[1]) {
            host.requestPortraitOrientation();
        } else {
            int[] controlSize = new int[] {controlView.getWidth(), controlView.getHeight()};
            int[] size = BitmapHelper.fixRect(videoSize, controlSize);
            videoView.fitVideoSize(size[0], size[1]);
            if (paused) {
                videoView.holdStart();
            }
        }
    }

    /**
     * Returning false also lets the Handler's own handleMessage run.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // hide the controls unless the user is seeking or they are already hidden
                boolean touchOverlayVisible = touchOverlay.getVisibility() == View.VISIBLE;
                if (seeking || touchOverlayVisible) {
                    // Busy or already hidden: check again in 10000 ms, so the timer keeps running
                    // until it can hide.
                    handler.sendEmptyMessageDelayed(1, 10000);
                } else {
                    controlView.setVisibility(View.INVISIBLE);
                    // The menu opened by the more button is hidden together with the controls.
                    controlView.menuLayout.setVisibility(View.INVISIBLE);
                    touchOverlay.setVisibility(View.VISIBLE);
                }
            } break;
        }
        return false;
    }

    @Override
    public void onDragStop(SeekBarView2 seekBar) {
        seeking = false;
    }

    public void onCompletion(MediaPlayer mp) {
        // Playback reached the end, so the next play tap must seek before playing.
        resumeSeekNeeded = true;

        // Pins the bar to its max, which the play tap reads as finished and turns into a seek to
        // 0.
        controlView.progressBar.setProgress(controlView.progressBar.getMax());
        controlView.toggleButton.setImageBitmap(controlView.playBitmap);
        controlView.setVisibility(View.VISIBLE);
        // Remove before send so only one hide message is pending.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 10000);
    }

    public void onClick(View v) {
        if (v.equals(touchOverlay)) {
            controlView.setVisibility(View.VISIBLE);
            touchOverlay.setVisibility(View.INVISIBLE);
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 10000);
        } else if (v.equals(controlView.divider)) {
            controlView.setVisibility(View.INVISIBLE);
            touchOverlay.setVisibility(View.VISIBLE);
        } else if (v.equals(controlView.closeButton)) {
            host.finish();
        } else if (v.equals(controlView.moreButton)) {
            controlView.menuLayout.setVisibility(View.VISIBLE);
        } else if (v.equals(controlView.toggleButton)) {
            if (videoView.isPlaying()) {
                try {
                    videoView.pause();
                } catch (Throwable t) {
                    MilaLiaLog.getLogger().w(t);
                }
                controlView.toggleButton.setImageBitmap(controlView.playBitmap);
            } else {
                if (resumeSeekNeeded) {
                    try {
                        // After completion, a bar still at max, e.g. 30000 of 30000, restarts from
                        // 0; if the user dragged to 12000 meanwhile, playback resumes there. The
                        // flag clears only when the seek does not throw, so a failed seek is tried
                        // again on the next tap.
                        if (controlView.progressBar.getProgress() == controlView.progressBar.getMax()) {
                            videoView.seekTo(0);
                        } else {
                            videoView.seekTo(controlView.progressBar.getProgress());
                        }
                        resumeSeekNeeded = false;
                    } catch (Throwable t) {
                        MilaLiaLog.getLogger().w(t);
                    }
                }
                controlView.toggleButton.setImageBitmap(controlView.stopBitmap);
                try {
                    videoView.play();
                } catch (Throwable t) {
                    MilaLiaLog.getLogger().w(t);
                }
            }
            // Either toggle direction restarts the hide timer.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 10000);
        }
    }

    @Override
    public void onPause() {
        // Set even when the player is not playing, so a later onPrepared or rotation calls
        // holdStart.
        paused = true;
        try {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        } catch (Throwable t) {
            MilaLiaLog.getLogger().w(t);
        }
    }

    @Override
    public void onResume() {
        // Does not restart playback; it shows the controls and rearms the hide timer, leaving play
        // to the toggle button.
        paused = false;
        controlView.setVisibility(View.VISIBLE);
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 10000);
    }

    @Override
    public void onDestroy() {
        // Pause before stop and release; a failure in pause or stop is only logged, and the
        // player is released either way.
        try {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            videoView.stop();
        } catch (Throwable t) {
            MilaLiaLog.getLogger().w(t);
        } finally {
            videoView.release();
        }
    }

}

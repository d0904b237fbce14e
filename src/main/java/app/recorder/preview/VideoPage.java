/*
 * Plays one recorded video under an editing overlay where the user can play and pause, seek, edit
 * and save the video's text, or delete the recording. The surface view sends prepare, progress and
 * completion here, the seek bar sends drags, and taps on the overlay's parts and on a transparent
 * touch view reach onClick. Message 1 on the shared handler is a ten-second timer that hides the
 * controls unless the user is seeking or editing. Editor actions write the text into the video and
 * save it; a delete request is only remembered and carried out in onDestroy after the player is
 * released.
 */
package app.recorder.preview;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import milalia.MilaLia;
import milalia.internal.MilaLiaContext;
import milalia.internal.MilaLiaLog;
import app.ui.widget.ProgressListener;
import app.ui.widget.SeekBarView2;
import app.ui.widget.SeekListener;
import app.ui.widget.VideoSurfaceView;
import com.mob.tools.utils.BitmapHelper;
import com.mob.tools.utils.DeviceHelper;
import com.mob.tools.utils.ResHelper;

public class VideoPage extends BasePlayerPage
        implements ProgressListener, SeekListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, TextView.OnEditorActionListener {

    /**
     * Transparent full-size view above the controls, shown only while they are hidden so a tap
     * restores them.
     */
    private View touchOverlay;
    private VideoSurfaceView videoView;
    private EditorLayout controlView;

    // records state
    private boolean exitRequested;
    /**
     * Set while the host is paused; onPrepared reads it to hold the player.
     */
    private boolean paused;
    /**
     * True between onDragStart and onDragStop; while true the hide timer does not hide.
     */
    private boolean seeking;
    /**
     * Set on completion; the next play tap seeks before playing and then clears it.
     */
    private boolean resumeSeekNeeded;

    /**
     * Stacks video, editor controls and touch overlay in that order, fills the text field from the
     * video, starts preparing and arms the hide timer. The video must be set before this runs.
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

        controlView = new EditorLayout(host.getContext());
        controlView.setVideo(video);
        controlView.topBar.setOnClickListener(this);
        controlView.pauseIcon.setOnClickListener(this);
        controlView.shareLayout.setOnClickListener(this);
        controlView.deleteButton.setOnClickListener(this);
        // More is shown only when MilaLia has at least one callback.
        if (MilaLia.getCallbacks().size() > 0) {
            controlView.moreButton.setVisibility(View.VISIBLE);
            controlView.moreButton.setOnClickListener(this);
        }
        controlView.divider.setOnClickListener(this);
        controlView.progressBar.setProgressListener(this);
        controlView.inputField.setText(video.getText());
        // Editor actions from the layout reach onEditorAction, which saves the text.
        controlView.setOnEditorActionListener(this);
        layout.addView(controlView, new RelativeLayout.LayoutParams(-1, -1));

        touchOverlay = new View(host.getContext());
        lp = new RelativeLayout.LayoutParams(-1, -1);
        layout.addView(touchOverlay, lp);
        touchOverlay.setOnClickListener(this);
        touchOverlay.setVisibility(View.INVISIBLE);

        videoView.setVideoUri(Uri.parse(video.getPath()));
        // A failed prepare is only logged and the page stays open.
        try {
            videoView.prepare();
        } catch (Throwable t) {
            MilaLiaLog.getLogger().w(t);
        }
        handler.sendEmptyMessageDelayed(1, 10000);
    }

    @Override
    public void onProgress(int position) {
        // Milliseconds in; the label gets whole seconds, e.g. 125900 gives 125.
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
        // Only user-flagged changes seek; progress is on the bar's millisecond scale.
        if (fromUser) {
            try {
                videoView.seekTo(progress);
            } catch (Throwable t) {
                MilaLiaLog.getLogger().w(t);
            }
        }
    }

    public void onPrepared(MediaPlayer mp) {
        int duration = mp.getDuration();
        // The bar max is the duration in milliseconds, so progress and seek positions share that
        // scale.
        controlView.progressBar.setMax(duration);
        controlView.totalTime.setText(MilaLiaContext.formatTime(duration / 1000));

        // No orientation request here: the video is fitted straight to the editor's current size
        // through fixRect.
        int[] videoSize = new int[]{mp.getVideoWidth(), mp.getVideoHeight()};
        int[] controlSize = new int[] {controlView.getWidth(), controlView.getHeight()};
        int[] size = BitmapHelper.fixRect(videoSize, controlSize);
        videoView.fitVideoSize(size[0], size[1]);

        // While the host is paused, holdStart keeps the player from starting on prepare;
        // otherwise it starts at once.
        if (paused) {
            videoView.holdStart();
        }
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
        } else if (v.equals(controlView.topBar)) {
            host.finish();
        } else if (v.equals(controlView.pauseIcon)) {
            if (videoView.isPlaying()) {
                try {
                    videoView.pause();
                } catch (Throwable t) {
                    MilaLiaLog.getLogger().w(t);
                }
                // Paused: show the play icon, looked up by resource name.
                int id = ResHelper.getBitmapRes(host.getContext(), "srec_play_video_icon_base");
                controlView.pauseIcon.setBackgroundResource(id);
            } else {
                if (resumeSeekNeeded) {
                    try {
                        // After completion, a bar at max, e.g. 8000 of 8000, restarts from 0;
                        // otherwise playback resumes where the user dragged. The flag stays set if
                        // the seek throws, so the next tap tries again.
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
                int id = ResHelper.getBitmapRes(host.getContext(), "srec_pause_video_icon_base");
                controlView.pauseIcon.setBackgroundResource(id);
                try {
                    videoView.play();
                } catch (Throwable t) {
                    MilaLiaLog.getLogger().w(t);
                }
            }
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 10000);
        } else if (v.equals(controlView.shareLayout)) {
            // Only a tap while the field is TYPE_NULL turns editing on: it switches to multi-line
            // text, takes focus, gets the soft keyboard and puts the cursor after the last
            // character; while the type is not TYPE_NULL, taps do nothing.
            if (controlView.inputField.getInputType() == EditorInfo.TYPE_NULL) {
                controlView.inputField.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
                controlView.inputField.requestFocus();
                DeviceHelper.getInstance(host.getContext())
                        .showSoftInput(controlView.inputField);
                controlView.inputField.setSelection(controlView.inputField.length());
            }
        } else if (v.equals(controlView.deleteButton)) {
            // Deletion waits for onDestroy, where it runs after the player is released.
            exitRequested = true;
            host.finish();
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 10000);
        } else if (v.equals(controlView.moreButton)) {
            // Stops the hide timer while the menu is open; tapping the menu closes it and rearms
            // the timer.
            handler.removeMessages(1);
            controlView.menuLayout.setVisibility(View.VISIBLE);
        } else if (v.equals(controlView.menuLayout)) {
            controlView.menuLayout.setVisibility(View.INVISIBLE);
            handler.sendEmptyMessageDelayed(1, 10000);
        }
    }

    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 1: {
            // hide the controls unless the user is seeking, typing or they are already hidden
            int inputType = controlView.inputField.getInputType();
            boolean touchOverlayVisible = touchOverlay.getVisibility() == View.VISIBLE;
            // Any input type other than TYPE_NULL means editing was turned on through shareLayout;
            // the timer then only reposts itself.
            if (seeking || inputType != EditorInfo.TYPE_NULL || touchOverlayVisible) {
                handler.sendEmptyMessageDelayed(1, 10000);
            } else {
                controlView.setVisibility(View.INVISIBLE);
                touchOverlay.setVisibility(View.VISIBLE);
            }
        } break;
        }
        return false;
    }

    @Override
    public void onPause() {
        // Set even when the player is not playing, so a later onPrepared calls holdStart.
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
        // Does not restart playback; it shows the controls and rearms the hide timer.
        paused = false;
        controlView.setVisibility(View.VISIBLE);
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 10000);
    }

    @Override
    public void onDestroy() {
        // Closes the keyboard that editing may have opened before the page goes away.
        DeviceHelper.getInstance(host.getContext()).hideSoftInput(controlView.inputField);

        // Pause and stop failures are only logged; release runs in finally either way, and the
        // video is deleted only after that.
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

        // delete video if need
        if (video != null && exitRequested) {
            video.delete();
        }
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Saves on every editor action, whatever actionId is, and returns false so the field still
        // handles the action itself.
        String text = controlView.inputField.getText().toString();
        video.setText(text);
        video.save();
        return false;
    }

    @Override
    public void onDragStop(SeekBarView2 seekBar) {
        seeking = false;
    }

    public void onCompletion(MediaPlayer mp) {
        // Marks the end; the bar is then pinned to max so the next play tap seeks to 0.
        resumeSeekNeeded = true;

        int id = ResHelper.getBitmapRes(host.getContext(), "srec_play_video_icon_base");
        controlView.progressBar.setProgress(controlView.progressBar.getMax());
        controlView.pauseIcon.setBackgroundResource(id);
        controlView.setVisibility(View.VISIBLE);
        // Controls are shown again with a single fresh hide timer.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 10000);
    }

}

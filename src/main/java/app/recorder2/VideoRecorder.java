/*
 * Screen recorder that asks the user for capture permission through a FrameRecorderActivity dialog
 * before recording. start moves from IDLE to STARTING and shows the dialog; RecordStartHandler
 * receives the result, stores sizes and the result intent here and starts encoding, and
 * onMuxerStart passes those values to the dialog. stop waits out the minimum duration through
 * ShortDurationHandler, after which stopRecording moves to STOPPING and tells the dialog to stop.
 * Each state listener is wrapped in a RecordStateListener, which saves the finished file.
 */
package app.recorder2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mob.tools.utils.UIHandler;

import app.codec.Recorder;
import app.recorder.ScreenRecorder;
import app.recorder.StateListener;
import milalia.MilaLia;
import milalia.internal.MilaLiaContext;
import milalia.internal.MilaLiaLog;

/**
 * <p>Video recorder that asks for capture permission through a dialog
 * before recording.
 *
 */
public class VideoRecorder extends ScreenRecorder {
    
    /**
     * Holds the codec recorder created in prepare so recycling can be turned off and RGBA input enabled on it.
     */
    private Recorder codecRecorder;
    /**
     * Dialog of the current capture session; set when capture is requested and cleared once it has
     * been told to stop.
     */
    private FrameRecorderActivity dialog;

    /**
     * Wall-clock time in ms at which RECORDING was reached, set by RecordStateListener; stop
     * measures the minimum duration from it.
     */
    long startTime;
    /**
     * Capture result kept between RecordStartHandler and onMuxerStart, which hands it to the
     * dialog and then clears it.
     */
    int[] videoSize;
    int[] outputSize;
    Intent resultIntent;
    
    public VideoRecorder(Context context, String appKey, String appSecret) {
        super(context, appKey, appSecret, "sys");
        // A RecordStateListener is installed even with no outside listener, so finished recordings
        // are still saved.
        setStateListener(null);
    }
    
    @Override
    protected Recorder prepare() {
        codecRecorder = super.prepare();
        codecRecorder.disableRecycling();
        codecRecorder.enableRgbaInput();
        return codecRecorder;
    }
    
    @Override
    public void setStateListener(StateListener listener) {
        super.setStateListener(new RecordStateListener(this, listener));
    }

    @Override
    public boolean isAvailable() {
        // Below API level 21 the recorder is reported unavailable, whatever the base class would
        // say.
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        } else {
            return super.isAvailable();
        }
    }
    
    @Override
    public void start() {
        // Calls in any state other than IDLE are ignored, so a second start while starting or
        // recording does nothing.
        if (getState() == STATE_IDLE) {
            MilaLiaLog.getLogger().i(">>>>>>>>>>>>>>>>>>> Recorder.start", new Object[0]);
            setState(STATE_STARTING);
            // -1 clears any pending action; a stop asked for while STARTING later sets it to
            // PENDING_STOP.
            pendingAction = -1;
            requestCapture();
        }
    }

    private void requestCapture() {

        dialog = new FrameRecorderActivity(this);
        dialog.setCallback(new RecordStartHandler(this));
        dialog.show(getContext(), null);
    }

    @Override
    protected void onMuxerStart() {
        // Without a dialog, the stored capture values are left untouched.
        if (dialog != null) {
            dialog.handleResult(videoSize, outputSize, resultIntent);
            videoSize = null;
            outputSize = null;
            resultIntent = null;
        }
        super.onMuxerStart();
    }
    
    /**
     * Stops the recording, after telling the user and waiting when the
     * minimum duration has not been reached yet.
     */
    @Override
    public void stop() {
        // Example: with a 5000 ms minimum and 3200 ms recorded, remaining is 1800, so the stop is
        // delayed; at 5000 ms or more it stops at once.
        long remaining = getDuration() - (System.currentTimeMillis() - startTime);
        if (remaining > 0) {
            UIHandler.sendEmptyMessage(1, new ShortDurationHandler(this, remaining));
        } else {
            this.stopRecording();
        }
    }

    final void stopRecording() {
        // From STARTING the stop is only recorded as pending, because the capture dialog has not
        // returned yet; other states are ignored.
        if (getState() == STATE_RECORDING) {
            MilaLiaLog.getLogger().i(">>>>>>>>>>>>>>>>>>> Recorder.stop", new Object[0]);
            setState(STATE_STOPPING);
            stopCapture();
        } else if (getState() == STATE_STARTING) {
            pendingAction = PENDING_STOP;
        }
    }

    private void stopCapture() {

        if (dialog != null) {
            // The dialog is dropped right after this call, so a later stopCapture does nothing.
            dialog.stopRecording(new RecordFinishHandler(this));
            dialog = null;
        }
    }

    /**
     * Shows a ScreenshotActivity whose result goes to ShareVideoHandler, sharing the latest
     * recorded video with the captured image.
     */
    public void computeBitrate() {
        ScreenshotActivity ssa = new ScreenshotActivity();
        ssa.setCallback(new ShareVideoHandler(this));
        ssa.show(getContext(), null);
    }

    /**
     * Shows a ScreenshotActivity whose image is shared through ShareBitmapHandler.
     */
    public void pauseEncoder() {
        ScreenshotActivity ssa = new ScreenshotActivity();
        ssa.setCallback(new ShareBitmapHandler(this));
        ssa.show(getContext(), null);
    }

    /**
     * Shows a ScreenshotActivity whose image EditBitmapHandler opens in the image editor.
     */
    public void handleMuxerPause() {
        ScreenshotActivity ssa = new ScreenshotActivity();
        ssa.setCallback(new EditBitmapHandler(this));
        ssa.show(getContext(), null);
    }

    public void resumeMuxer() {
        MilaLia.clearCache();
    }

    public void handleMuxerResume() {
        MilaLiaContext.enableDebug();
    }
}

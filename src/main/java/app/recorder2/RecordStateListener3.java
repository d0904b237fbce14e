package app.recorder2;

import app.recorder.ScreenRecorder;
import app.recorder.StateListener;
import milalia.internal.RecordedVideo;


import com.mob.tools.utils.UIHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

// state callback handler
class RecordStateListener3 implements StateListener {

    final VideoRecorder2 owner;
    final GlFrameRenderer delegate;

    private boolean paused;

    RecordStateListener3(VideoRecorder2 owner, GlFrameRenderer delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    /**
     * States 3 and 2 track pause and resume, 7 shows the muxing toast, and 0 moves the finished
     * file into place.
     */
    @Override
    public void onStateChanged(ScreenRecorder sr, int state) {
        if (state == ScreenRecorder.STATE_PAUSED) {
            this.paused = true;
        } else if (state == ScreenRecorder.STATE_RECORDING) {
            // startTime is set only on a start that does not follow a pause, so resuming does not
            // reset the minimum-duration clock.
            if(!paused){
                owner.startTime = System.currentTimeMillis();
            }
            this.paused = false;
        } else if (state == ScreenRecorder.STATE_STOPPING) {
            UIHandler.sendEmptyMessage(0, new MuxingToastCallback2(this));
        } else if (state == ScreenRecorder.STATE_IDLE) {
            File old = new File(owner.getFilePath());
            RecordedVideo video = owner.saveRecord();
            File output = new File(video.getPath());
            // move the finished output to its target path, copying if rename fails
            if (!old.renameTo(output)) {
                // Copy fallback for when rename fails, for example across filesystems; on error
                // the source file is kept and the record is dropped with its partial file.
                try (FileOutputStream out = new FileOutputStream(output);
                     FileInputStream in = new FileInputStream(old)) {
                    byte[] buf = new byte[1024];
                    int len = in.read(buf);
                    while (len != -1) {
                        out.write(buf, 0, len);
                        len = in.read(buf);
                    }
                    out.flush();
                    out.close();
                    in.close();
                    old.delete();
                } catch (Throwable t) {
                    t.printStackTrace();
                    video.delete();
                }
            }

            owner.scanMediaFile(output.getAbsolutePath());
        }
        // The delegate is told about every state, including ones not handled above.
        delegate.onViewportChanged(state);
    }

}

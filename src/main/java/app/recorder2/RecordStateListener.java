package app.recorder2;

import com.mob.tools.utils.UIHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import app.recorder.ScreenRecorder;
import app.recorder.StateListener;
import milalia.internal.RecordedVideo;

/**
 * Wraps a caller's listener: records the start time, shows a muxing toast and moves the finished
 * file, then forwards every state.
 */
class RecordStateListener implements StateListener {
    final VideoRecorder recorder;
    final StateListener listener;
    // Set on STOPPING: only a stop ends in a video; IDLE after a refused or failed start does not.
    private boolean stopping;
    RecordStateListener(VideoRecorder recorder, StateListener listener) {
        this.recorder = recorder;
        this.listener = listener;
    }

    @Override
    public void onStateChanged(ScreenRecorder screenRecorder, int state) {
        if (state == ScreenRecorder.STATE_RECORDING) {
            // State 2 sets the start time used for the minimum duration check in stop.
            recorder.startTime = System.currentTimeMillis();
        } else if (state == ScreenRecorder.STATE_STOPPING) {
            stopping = true;
            UIHandler.sendEmptyMessage(1, new MuxingToastHandler(this));
        } else if (state == ScreenRecorder.STATE_IDLE && stopping) {
            stopping = false;
            File file = new File(recorder.getFilePath());
            RecordedVideo video = recorder.saveRecord();
            File target = new File(video.getPath());
            // renameTo can fail, for example across file systems, so the file is copied and the
            // source deleted instead; a failed copy drops the record and its partial file.
            if (!file.renameTo(target)) {
                try (FileOutputStream outputStream = new FileOutputStream(target);
                     FileInputStream fileInputStream = new FileInputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int read = fileInputStream.read(buffer);
                    for (; read != -1; read = fileInputStream.read(buffer)) {
                        outputStream.write(buffer, 0, read);
                    }
                    outputStream.flush();
                    outputStream.close();
                    fileInputStream.close();
                    file.delete();
                } catch (Throwable t) {
                    t.printStackTrace();
                    video.delete();
                }
            }
            recorder.scanMediaFile(target.getAbsolutePath());
        }
        // The wrapped listener is called last, after local handling, for every state.
        if (listener != null) {
            listener.onStateChanged(screenRecorder, state);
        }
    }
}

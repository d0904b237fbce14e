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
    RecordStateListener(VideoRecorder videoRecorder, StateListener listener1) {
        recorder = videoRecorder;
        listener = listener1;
    }

    @Override
    public void onStateChanged(ScreenRecorder screenRecorder, int state) {
        if (state == 2) {
            // State 2 sets the start time used for the minimum duration check in stop.
            recorder.startTime = System.currentTimeMillis();
        } else if (state == 7) {
            stopping = true;
            UIHandler.sendEmptyMessage(1, new MuxingToastHandler(this));
        } else if (state == 0 && stopping) {
            stopping = false;
            File file = new File(recorder.getFilePath());
            RecordedVideo video = recorder.saveRecord();
            File file2 = new File(video.getPath());
            // renameTo can fail, for example across file systems, so the file is copied and the
            // source deleted instead; a failed copy drops the record and its partial file.
            boolean flag1 = file.renameTo(file2);
            if (!flag1) {
                try (FileOutputStream outputStream = new FileOutputStream(file2);
                     FileInputStream fileInputStream = new FileInputStream(file)) {
                    byte[] arrayOfByte = new byte[1024];
                    int index = fileInputStream.read(arrayOfByte);
                    for (; index != -1; index = fileInputStream.read(arrayOfByte)) {
                        outputStream.write(arrayOfByte, 0, index);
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
            recorder.scanMediaFile(file2.getAbsolutePath());
        }
        // The wrapped listener is called last, after local handling, for every state.
        if (listener != null) {
            listener.onStateChanged(screenRecorder, state);
        }
    }
}

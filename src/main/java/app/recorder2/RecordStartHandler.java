/*
 * Handler callback for the capture-permission result. On RESULT_OK it stores the granted video
 * size and result intent on the VideoRecorder, derives a fitted output size, and sets the sample
 * parameters and the output path. It then starts recording and encoding; any other result code
 * returns the recorder to IDLE.
 */
package app.recorder2;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.mob.tools.utils.ResHelper;

import java.io.File;

import app.recorder.ScreenRecorder;
import milalia.internal.MilaLiaContext;

class RecordStartHandler implements Handler.Callback {
    final VideoRecorder owner;
    RecordStartHandler(VideoRecorder recorder) {
        owner = recorder;
    }

    public boolean handleMessage(Message message) {
        if(message.what == Activity.RESULT_OK) {
            // videoSize, outputSize and resultIntent stay on the recorder until onMuxerStart hands
            // them to the dialog and clears them.
            owner.videoSize = new int[]{message.arg1, message.arg2};
            owner.outputSize = owner.fitSize(owner.videoSize[0], owner.videoSize[1]);
            owner.resultIntent = (Intent) message.obj;
            owner.setSampleParams(owner.outputSize[0], owner.outputSize[1]);

            // Gen video filename
            String destDir = ResHelper.getCachePath(owner.getContext(), "videoes");
            File destFile = new File(destDir, ".mp4");
            owner.setMimeType(destFile.getAbsolutePath());

            // And start the recording
            owner.startAsync();
            owner.startEncoder();

            MilaLiaContext.setHandlerCallback((Handler.Callback) null);
        } else {
            owner.setState(ScreenRecorder.STATE_IDLE);
        }

        return false;
    }
}

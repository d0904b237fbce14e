/*
 * Handler callback that opens the MilaLia image editor with the Bitmap carried in the message's
 * obj, or with a null Bitmap when obj is empty; VideoRecorder.handleMuxerPause registers it on a
 * ScreenshotActivity.
 */
package app.recorder2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import milalia.MilaLia;

class EditBitmapHandler implements Handler.Callback {
    final VideoRecorder owner;
    EditBitmapHandler(VideoRecorder recorder) {
        owner = recorder;
    }

    public boolean handleMessage(Message msg) {
        if(msg.obj != null) {
            MilaLia.openImageEditor((Bitmap) msg.obj);
        } else {
            MilaLia.openImageEditor((Bitmap) null);
        }
        return false;
    }
}

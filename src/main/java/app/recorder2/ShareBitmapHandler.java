/*
 * Handler callback that shares the Bitmap carried in the message's obj through MilaLia.shareImage,
 * passing null when obj is empty; VideoRecorder.pauseEncoder registers it on a ScreenshotActivity.
 */
package app.recorder2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import milalia.MilaLia;

class ShareBitmapHandler implements Handler.Callback {
    final VideoRecorder owner;
    ShareBitmapHandler(VideoRecorder recorder) {
        owner = recorder;
    }

    public boolean handleMessage(Message msg) {
        if(msg.obj != null) {
            MilaLia.shareImage((Bitmap) msg.obj);
        } else {
            MilaLia.shareImage((Bitmap) null);
        }
        return false;
    }
}

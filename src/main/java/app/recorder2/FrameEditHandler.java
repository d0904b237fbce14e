/*
 * Handler callback that turns a captured frame into a Bitmap and opens the image editor on it. It
 * reads the width from arg1, the height from arg2 and the pixel ByteBuffer from obj, then builds
 * the image with the owner's flipBitmap.
 */
package app.recorder2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.nio.ByteBuffer;

import milalia.MilaLia;

class FrameEditHandler implements Handler.Callback {
    final VideoRecorder2 owner;
    FrameEditHandler(VideoRecorder2 recorder) {
        owner = recorder;
    }

    @Override
    public boolean handleMessage(Message msg) {
        int w = msg.arg1;
        int h = msg.arg2;
        ByteBuffer buffer = (ByteBuffer) msg.obj;

        Bitmap bm = this.owner.flipBitmap(w, h, buffer);
        MilaLia.openImageEditor(bm);
        return false;
    }
}

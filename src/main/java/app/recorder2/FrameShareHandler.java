/*
 * Handler callback that shares a captured frame as an image. It reads the width from arg1, the
 * height from arg2 and the pixel ByteBuffer from obj, the layout GlFrameRenderer's captureFrame
 * sends, and builds the Bitmap with the owner's flipBitmap.
 */
package app.recorder2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.nio.ByteBuffer;

import milalia.MilaLia;

class FrameShareHandler implements Handler.Callback {
    final VideoRecorder2 owner;
    FrameShareHandler(VideoRecorder2 recorder) {
        owner = recorder;
    }

    @Override
    public boolean handleMessage(Message msg) {
        int w = msg.arg1;
        int h = msg.arg2;
        ByteBuffer buffer = (ByteBuffer) msg.obj;
        Bitmap bm = this.owner.flipBitmap(w, h, buffer);
        MilaLia.shareImage(bm);
        return false;
    }
}

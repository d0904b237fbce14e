/*
 * Handler callback that shares the most recent recorded video with a thumbnail built from a
 * captured frame, or shows a short toast when no recording exists. The message carries the width
 * in arg1, the height in arg2 and the pixel ByteBuffer in obj.
 */
package app.recorder2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mob.tools.utils.ResHelper;

import java.nio.ByteBuffer;

import milalia.MilaLia;
import milalia.internal.RecordedVideo;

class LocalVideoExportHandler implements Handler.Callback {
    final VideoRecorder2 owner;
    LocalVideoExportHandler(VideoRecorder2 recorder) {
        owner = recorder;
    }

    public boolean handleMessage(Message msg) {
        RecordedVideo rv = this.owner.getLatestRecord();
        if (rv != null) {
            int w = msg.arg1;
            int h = msg.arg2;
            ByteBuffer buffer = (ByteBuffer) msg.obj;
            // The record gets its file details and is saved before its id is handed to shareVideo.
            this.owner.setFileInfo(rv);
            rv.save();
            Bitmap bm = this.owner.flipBitmap(w, h, buffer);
            MilaLia.shareVideo(rv.getId(), bm);
        } else {
            int resId = ResHelper.getStringRes(this.owner.getContext(), "srec_there_is_no_local_video");
            Toast.makeText(this.owner.getContext(), resId, Toast.LENGTH_SHORT).show();
        }
        return false;
    }
}

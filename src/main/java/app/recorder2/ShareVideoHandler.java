/*
 * Handler callback, registered by VideoRecorder.computeBitrate, that shares the latest recorded
 * video with the screenshot Bitmap from obj, or with null when none came. Without a recorded video
 * it shows a short toast instead.
 */
package app.recorder2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mob.tools.utils.ResHelper;

import milalia.MilaLia;
import milalia.internal.RecordedVideo;

class ShareVideoHandler implements Handler.Callback {
    final VideoRecorder owner;
    ShareVideoHandler(VideoRecorder recorder) {
        owner = recorder;
    }

    public boolean handleMessage(Message msg) {
        RecordedVideo rv = this.owner.getLatestRecord();
        if (rv != null) {
            // The record's details are set and it is saved before its id is handed to shareVideo.
            this.owner.setFileInfo(rv);
            rv.save();
            if(msg.obj != null) {
                MilaLia.shareVideo(rv.getId(), (Bitmap) msg.obj);
            } else {
                MilaLia.shareVideo(rv.getId(), (Bitmap) null);
            }
        } else {
            int resId = ResHelper.getStringRes(this.owner.getContext(), "srec_there_is_no_local_video");
            Toast.makeText(this.owner.getContext(), resId, Toast.LENGTH_SHORT).show();
        }
        return false;
    }
}

/*
 * Handler callback, posted by RecordStateListener when recording enters STOPPING, that shows a
 * short toast from the "srec_muxing" string resource of the recorder's context.
 */
package app.recorder2;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mob.tools.utils.ResHelper;

class MuxingToastHandler implements Handler.Callback {
    final RecordStateListener owner;
    MuxingToastHandler(RecordStateListener listener) {
        owner = listener;
    }

    public boolean handleMessage(Message msg) {
        int resId = ResHelper.getStringRes(this.owner.recorder.getContext(), "srec_muxing");
        // An id of zero or less is treated as a missing string, and no toast is shown.
        if (resId > 0) {
            Toast.makeText(this.owner.recorder.getContext(), resId, Toast.LENGTH_SHORT).show();
        }
        return false;
    }
}

/*
 * Handler callback, posted by RecordStateListener3 on entering the stopping state, that shows the
 * srec_muxing string as a short toast when the resource exists and returns false.
 */
package app.recorder2;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mob.tools.utils.ResHelper;

class MuxingToastCallback2 implements Handler.Callback {

    final RecordStateListener3 parent;

    MuxingToastCallback2(RecordStateListener3 parent) {
        this.parent = parent;
    }

    @Override
    public boolean handleMessage(Message msg) {
        int resId = ResHelper.getStringRes(parent.owner.getContext(), "srec_muxing");
        if (resId > 0) {
            Toast.makeText(parent.owner.getContext(), resId, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

}

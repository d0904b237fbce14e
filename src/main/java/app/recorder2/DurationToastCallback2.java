/*
 * Handler callback run when stop comes before the minimum duration has passed. It schedules a
 * RecordStopHandler on UIHandler and shows a short toast naming the minimum in seconds. For
 * example, delayMs 1800 schedules the message at 2300 ms, and a 5000 ms minimum is shown as 5.
 */
package app.recorder2;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mob.tools.utils.ResHelper;
import com.mob.tools.utils.UIHandler;

// warns that the video is still shorter than the minimum duration and schedules the stop
class DurationToastCallback2 implements Handler.Callback {

    final VideoRecorder2 owner;
    final long delayMs;

    DurationToastCallback2(VideoRecorder2 owner, long delayMs) {
        this.owner = owner;
        this.delayMs = delayMs;
    }

    @Override
    public boolean handleMessage(Message msg) {
        UIHandler.sendEmptyMessageDelayed(1, delayMs + 500, new RecordStopHandler(this));
        int resId = ResHelper.getStringRes(owner.getContext(), "srec_duration_of_video_must_longger_than_x_secends");
        // A missing string resource gives no positive id, so only the toast is skipped and the
        // stop stays scheduled.
        if (resId > 0) {
            String tips = owner.getContext().getString(resId, owner.getDuration() / 1000);
            Toast.makeText(owner.getContext(), tips, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

}

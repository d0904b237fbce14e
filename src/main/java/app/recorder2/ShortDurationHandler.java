/*
 * Handler callback for a stop requested before the minimum duration. It schedules a
 * DelayedStopHandler for the remaining time plus 500 ms and shows a toast with the minimum
 * duration in seconds.
 */
package app.recorder2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mob.tools.utils.ResHelper;
import com.mob.tools.utils.UIHandler;

class ShortDurationHandler implements Handler.Callback {
    final VideoRecorder recorder;
    final long delayMillis;
    ShortDurationHandler(VideoRecorder recorder, long delayMillis) {
        this.recorder = recorder;
        this.delayMillis = delayMillis;
    }

    public boolean handleMessage(Message msg) {
        // Example: with 2300 ms remaining, the stop message fires after 2800 ms.
        UIHandler.sendEmptyMessageDelayed(1, delayMillis + 500, new DelayedStopHandler(this));
        int resId = ResHelper.getStringRes(recorder.getContext(), "srec_duration_of_video_must_longger_than_x_secends");
        if (resId > 0) {
            Context context = this.recorder.getContext();
            // getDuration is in milliseconds, so 5000 is shown as 5; integer division drops any
            // fraction.
            String text = context.getString(resId, new Object[]{recorder.getDuration() / 1000});
            Toast.makeText(this.recorder.getContext(), text, Toast.LENGTH_SHORT).show();
        }
        return false;
    }
}

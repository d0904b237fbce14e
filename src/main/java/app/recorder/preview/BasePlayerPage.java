/*
 * Base for the player pages: keeps the video to show, which subclasses read in setup, and a
 * Handler that delivers its messages to the subclass's handleMessage; the lifecycle hooks are
 * empty defaults.
 */
package app.recorder.preview;

import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;

import milalia.internal.RecordedVideo;
import app.ui.ActivityPage;

public abstract class BasePlayerPage extends ActivityPage implements Handler.Callback, View.OnClickListener {

    protected RecordedVideo video;
    protected Handler handler = new Handler(this);

    /** 设置视频信息 */
    public void setVideo(RecordedVideo video) {
        this.video = video;
    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onDestroy() {

    }

}

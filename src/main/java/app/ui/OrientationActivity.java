package app.ui;

import android.content.res.Configuration;

import com.mob.tools.FakeActivity;

public class OrientationActivity extends FakeActivity {

    // 1 = portrait, 2 = landscape, anything else leaves the orientation alone
    private static int orientation = 0;

    public static int getOrientation() {
        return orientation;
    }

    public static void setOrientation(int o) {
        orientation = o;
    }

    /**
     * The page takes the orientation the screen has when it is shown (Configuration's 1 and 2).
     */
    @Override
    public void onCreate() {
        setOrientation(activity.getResources().getConfiguration().orientation);
        applyOrientation();
    }

    /**
     * Does nothing unless setOrientation stored 1 or 2; the hook runs after the orientation
     * request.
     */
    public void applyOrientation() {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            requestPortraitOrientation();
            onPortrait();
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestLandscapeOrientation();
            onLandscape();
        }
    }

    protected void onPortrait() {

    }

    protected void onLandscape() {

    }

}

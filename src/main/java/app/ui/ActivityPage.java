/*
 * Base for pages hosted by an OrientationActivity: attach must run first, since it stores the
 * host's context as the Activity that setView and getWindow use.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.view.Window;

public abstract class ActivityPage {

	protected OrientationActivity host;
	private Activity activity;

	public abstract void setup();

	public void attach(OrientationActivity host) {
        this.host = host;
        this.activity = (Activity) host.getContext();
    }

    public void setView(View v) {
        activity.setContentView(v);
    }

    public Window getWindow() {
        return activity.getWindow();
    }

}

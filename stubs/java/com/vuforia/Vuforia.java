/*
 * Stand-in for the Vuforia AR SDK (not available here), entry class: init succeeds at once; the
 * other calls have nothing to do without a camera.
 */
package com.vuforia;

import android.app.Activity;
import android.content.Context;

public class Vuforia {
	public static final int GL_20 = 1;

	/** The app, for reading datasets from its assets. */
	static Context context;

	public static void setInitParameters(Activity activity, int flags) {
		context = activity.getApplicationContext();
	}

	/** Init progress, 0 to 100; below 0 on failure. */
	public static int init() {
		return 100;
	}

	public static void deinit() {
	}

	public static boolean requiresAlpha() {
		return false;
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void onSurfaceCreated() {
	}

	public static void onSurfaceChanged(int width, int height) {
	}
}

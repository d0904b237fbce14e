/*
 * Stand-in for the native 3D engine's capture callback (a top-level type under this name, as the
 * renderer imports it): handed the captured frame.
 */
package com.melvinia.core;

import android.graphics.Bitmap;

public interface JellyFishNativeWrapper$CaptureListener {
	void onCapture(Bitmap bitmap);
}

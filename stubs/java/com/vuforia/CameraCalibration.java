/*
 * Stand-in for Vuforia's camera intrinsics (the SDK is not available here): picture size and
 * focal length in pixels.
 */
package com.vuforia;

public class CameraCalibration {
	private final float[] size;
	private final float[] focalLength;

	public CameraCalibration(float width, float height, float fx, float fy) {
		size = new float[] {width, height};
		focalLength = new float[] {fx, fy};
	}

	public float[] getSize() {
		return size;
	}

	public float[] getFocalLength() {
		return focalLength;
	}
}

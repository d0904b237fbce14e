/*
 * Stand-in for Vuforia's result of one target seen in a frame (the SDK is not available here):
 * the target and its pose, a 3x4 row-major matrix.
 */
package com.vuforia;

public class TrackableResult {
	private final Trackable trackable;
	private final Matrix34F pose;

	public TrackableResult(Trackable trackable, Matrix34F pose) {
		this.trackable = trackable;
		this.pose = pose;
	}

	public Trackable getTrackable() {
		return trackable;
	}

	public Matrix34F getPose() {
		return pose;
	}
}

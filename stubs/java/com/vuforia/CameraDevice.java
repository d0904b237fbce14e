/*
 * Stand-in for Vuforia's camera (the SDK is not available here): keeps which camera was asked
 * for and whether it runs; its picture is 640x480.
 */
package com.vuforia;

public class CameraDevice {
	public static final int CAMERA_DIRECTION_BACK = 1;
	public static final int CAMERA_DIRECTION_FRONT = 2;

	private static final CameraDevice instance = new CameraDevice();

	public volatile int direction;
	public volatile boolean running;

	public static CameraDevice getInstance() {
		return instance;
	}

	public boolean init(int direction) {
		this.direction = direction;
		return true;
	}

	public boolean start() {
		running = true;
		return true;
	}

	public boolean stop() {
		running = false;
		return true;
	}

	public boolean deinit() {
		return true;
	}

	public CameraCalibration getCameraCalibration() {
		// Fixed intrinsics; Vuforia reports the running camera's own.
		return new CameraCalibration(640, 480, 560, 560);
	}
}

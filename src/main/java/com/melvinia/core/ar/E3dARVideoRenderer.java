package com.melvinia.core.ar;

import android.app.Activity;
import android.opengl.GLES20;
import android.util.DisplayMetrics;

import com.vuforia.CameraDevice;
import com.vuforia.Renderer;
import com.vuforia.State;
import com.vuforia.Tool;
import com.vuforia.VideoBackgroundConfig;

/**
 * Runs each frame on the GL thread: takes Vuforia's tracking state and hands it, with the camera
 * projection, to the control; draws the camera video behind the scene on request.
 */
public class E3dARVideoRenderer {
	private E3dARRendererControl control;
	private Activity activity;
	private float nearPlane;
	private float farPlane;
	/**
	 * The whole array is replaced on each update, and render reads it every frame.
	 */
	private volatile float[] projectionMatrix;

	/**
	 * Mirrors the video, for the front camera.
	 */
	volatile boolean flip = false;

	/**
	 * Device mode 0 with stereo off is the plain (non-eyewear) AR view, the only one drawn here.
	 */
	public E3dARVideoRenderer(E3dARRendererControl control, Activity activity,
			int deviceMode, boolean stereo, float nearPlane, float farPlane) {
		this.control = control;
		this.activity = activity;
		this.nearPlane = nearPlane;
		this.farPlane = farPlane;
	}

	public void onSurfaceCreated() {
		updateProjection();
	}

	public void onConfigurationChanged(boolean isARActive) {
		updateProjection();
		// The video background is set up only while AR is active.
		if (isARActive) {
			configureVideoBackground();
		}
	}

	private void updateProjection() {
		projectionMatrix = Tool.getProjectionGL(
				CameraDevice.getInstance().getCameraCalibration(), nearPlane,
				farPlane).getData();
	}

	public void render() {
		// The buffers are cleared before Vuforia hands over the frame's state.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// The tracking state is valid between begin and end, so the control has to use it within
		// renderFrame.
		State state = Renderer.getInstance().begin();
		control.renderFrame(state, projectionMatrix);
		Renderer.getInstance().end();
	}

	public void renderVideoBackground() {
		Renderer.getInstance().drawVideoBackground();
	}

	/**
	 * Scales the camera picture to cover the whole screen, keeping its aspect; in portrait the
	 * picture's long side runs along the screen's height.
	 */
	public void configureVideoBackground() {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		float[] size = CameraDevice.getInstance().getCameraCalibration().getSize();
		boolean portrait = screenWidth < screenHeight;
		// In portrait the camera's width and height swap. A 1280x720 camera on a 1080x2160 screen
		// gives 720x1280 and a scale of max(1.5, 1.6875) = 1.6875. The result is a 1215x2160
		// background, whose extra width falls off the screen.
		float videoWidth = portrait ? size[1] : size[0];
		float videoHeight = portrait ? size[0] : size[1];
		float scale = Math.max(screenWidth / videoWidth, screenHeight / videoHeight);

		VideoBackgroundConfig config = new VideoBackgroundConfig();
		config.setEnabled(true);
		config.setSize(Math.round(videoWidth * scale), Math.round(videoHeight * scale));
		// flip mirrors the video for the front camera.
		config.setReflection(flip);
		Renderer.getInstance().setVideoBackgroundConfig(config);
	}
}

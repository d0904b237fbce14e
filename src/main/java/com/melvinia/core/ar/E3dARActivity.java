package com.melvinia.core.ar;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.View;

import com.melvinia.core.JellyFishNativeWrapper;
import com.melvinia.core.ar.utils.E3dARUtils;
import com.vuforia.Vuforia;

/**
 * Base of an AR screen: the 3D engine's GL view, with the camera video behind its scene and the
 * subclass's UI layout on top. A subclass supplies the layout (getUILayout) and the AR dataset
 * (getARDataset). AR starts once the camera permission is granted (at once, or on ReInit) and
 * reports to onInitARDone.
 */
public abstract class E3dARActivity extends Activity {
	private static final String TAG = "tag_" + E3dARActivity.class.getSimpleName();

	protected JellyFishNativeWrapper wrapper;
	protected E3dARGLView mGlView;
	E3dARRenderer mRenderer;
	E3dARSession mSession;
	private E3dARDataset mDataset;
	private boolean mPremissionState = false;
	private volatile boolean mShouldTracking = true;

	// Read and written by E3dARRenderer on the GL thread.
	volatile boolean mSkipSurfaceChange = false;
	volatile boolean mShowVideoBackground = true;
	volatile boolean mLoaded = false;
	volatile boolean mObjectPictureChanged = false;
	volatile String mObjectPicture;

	protected abstract View getUILayout();

	/**
	 * The targets and the engine assets to load; null leaves AR without any.
	 */
	protected abstract E3dARDataset getARDataset();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wrapper = new JellyFishNativeWrapper();
		mSession = new E3dARSession(this);
		mGlView = new E3dARGLView(this);
		// The EGL setup has to come before setRendererWrapper, which sets the renderer.
		mGlView.init(Vuforia.requiresAlpha(), 16, 0);
		mRenderer = new E3dARRenderer(wrapper, this, mSession);
		mGlView.setRendererWrapper(this, wrapper, mRenderer, mSession);
		setContentView(mGlView);
		// The UI layout is added after the GL view, so it sits on top of the scene.
		addContentView(getUILayout(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mDataset = getARDataset();
		// Without the camera permission AR does not start here; ReInit starts it once the
		// permission is granted.
		mPremissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
		if (mPremissionState) {
			mSession.initAR(mDataset);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		E3dARUtils.isPaused = false;
		// On resume the session goes first and the GL view after; onPause does the reverse.
		mSession.resumeAR();
		mGlView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		E3dARUtils.isPaused = true;
		mGlView.onPause();
		mSession.pauseAR();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mGlView.onDestroy();
		// Vuforia is shut down after the GL view has been destroyed.
		mSession.stopAR();
	}

	/**
	 * AR has started (e is null) or could not (e says why). On success the renderer starts
	 * drawing and loads the assets.
	 */
	public void onInitARDone(E3dARException e) {
		// On failure the renderer stays inactive and mLoaded stays false.
		if (e != null) {
			Log.e(TAG, "AR init failed: " + e.getMessage());
			return;
		}
		mRenderer.setActive(true);
		// mLoaded is volatile because the renderer reads it on the GL thread.
		mLoaded = true;
	}

	/**
	 * The engine has loaded the assets (GL thread).
	 */
	public void OnARPrepared() {
	}

	/**
	 * A target came into view (GL thread).
	 */
	public void onTrackerFound(String target) {
	}

	/**
	 * The target went out of view (GL thread).
	 */
	public void onTrackerLost(String target) {
	}

	public boolean getPremissionState() {
		return mPremissionState;
	}

	public void setPremissionState(boolean state) {
		mPremissionState = state;
	}

	/**
	 * Starts AR after the permissions were granted late.
	 */
	public void ReInit() {
		// initAR ignores repeat calls, so this does nothing if onCreate already started AR.
		mSession.initAR(mDataset);
	}

	/**
	 * With tracking, a target's assets show while it is in view; without, all assets show.
	 */
	public void setShouldTracking(boolean shouldTracking) {
		mShouldTracking = shouldTracking;
	}

	public boolean getShouldTracking() {
		return mShouldTracking;
	}

	/**
	 * Whether the camera runs, with its video behind the scene; the camera is on unless told.
	 */
	public void defalutOpenCamera(boolean open) {
		// Before AR is ready the session only remembers the setting, and applies it when AR
		// starts.
		mShowVideoBackground = open;
		mSession.setCamera(open);
	}

	public void OpenCamera() {
		defalutOpenCamera(true);
		// Only opening the camera refreshes the renderer's configuration.
		mRenderer.updateConfiguration();
	}

	public void CloseCamera() {
		defalutOpenCamera(false);
	}

	/**
	 * Changes between the back and the front camera; the front one's video is mirrored.
	 */
	public void switchCamera() {
		// The session returns true for the front camera, and that choice mirrors the video.
		mRenderer.flipVideo(mSession.switchCamera());
		mRenderer.updateConfiguration();
	}

	/**
	 * A picture for an object, such as "bg:/assets/background.jpg:720:1280". The engine loads
	 * it in its GL context, so a call from the UI thread is handed to the renderer's next frame.
	 */
	public void setObjectPicture(String picture) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// The picture is written before the flag, so the GL thread that sees the flag also
			// sees the new picture.
			mObjectPicture = picture;
			mObjectPictureChanged = true;
		} else {
			// Off the UI thread the engine is called directly.
			wrapper.setObjectPicture(picture);
		}
	}

	public void setGravity(String gravity) {
		wrapper.setGravity(gravity);
	}

	public void setObjectScale(String scale) {
		wrapper.setObjectScale(scale);
	}

	public void setObjectPosition(String position) {
		wrapper.setObjectPosition(position);
	}

	public void setObjectDisappear(String object) {
		wrapper.setObjectDisappear(object);
	}

	/**
	 * Tells the engine that an object has gone.
	 */
	public void onObjectDisappear(String object) {
		wrapper.onObjectDisappear(object);
	}

	public void startPlayAni(String animation) {
		wrapper.startPlayAni(animation);
	}

	public void speedPlayAni(String animation) {
		wrapper.speedPlayAni(animation);
	}

	/**
	 * Saves the next frame as a JPEG fileName in dir.
	 */
	public void screenShot(String dir, String fileName) {
		// The capture is queued to the renderer and taken on its next frame.
		mRenderer.queueCaptureEvent(dir, fileName);
	}
}

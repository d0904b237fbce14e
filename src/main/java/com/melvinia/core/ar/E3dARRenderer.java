/*
 * Draws AR frames on the GL thread: onDrawFrame does nothing until setActive(true), then hands off
 * to the video renderer. renderFrame draws the camera background and takes the pose of tracked
 * results. It reloads assets in the native wrapper when the tracked target changes, or, with
 * tracking off, loads every parsed dataset asset once. It then passes the projection and
 * model-view matrices to the wrapper and draws through the superclass. Found/Lost transitions
 * notify the activity, and a capture queued by queueCaptureEvent runs at the end of the next
 * renderFrame.
 */
package com.melvinia.core.ar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.opengl.GLES20;
import android.util.Log;

import com.melvinia.core.E3dGLRenderer;
import com.melvinia.core.JellyFishNativeWrapper;
import com.melvinia.core.JellyFishNativeWrapper$CaptureListener;
import com.vuforia.State;
import com.vuforia.Tool;
import com.vuforia.Trackable;
import com.vuforia.TrackableResult;
import com.vuforia.Vuforia;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class E3dARRenderer extends E3dGLRenderer implements E3dARRendererControl {
	private final static String tag = "tag_"
			+ E3dARRenderer.class.getSimpleName();

	/**
	 * Gates onDrawFrame and is passed to the video renderer on configuration changes.
	 */
	private boolean active = false;
	E3dARActivity activity;
	private E3dARVideoRenderer videoRenderer;
	/**
	 * Maps asset path to the value loadAsset returned; cleared each time all assets are unloaded,
	 * so it mirrors what the wrapper holds.
	 */
	private HashMap loadedAssets;
	/**
	 * Tracker whose assets are currently loaded; compared by reference in renderFrame.
	 */
	private E3dARDataset.Tracker currentTracker;
	private E3dARSession session;
	/**
	 * Set by queueCaptureEvent and reset by renderFrame after it calls capture().
	 */
	private boolean captureRequested = false;

	private E3dARTrackerState trackerState;

	public E3dARRenderer(JellyFishNativeWrapper wrapper, E3dARActivity act,
			E3dARSession session) {
		super(wrapper);
		this.activity = act;
		this.session = session;
		this.videoRenderer = new E3dARVideoRenderer(this, this.activity, 0,
				false, 10.0f, 5000.0f);
		this.loadedAssets = new HashMap();
		// Starting as Lost makes the first tracked frame fire onTrackerFound.
		this.trackerState = E3dARTrackerState.Lost;
	}

	private void setClearColor() {
		// Alpha is 0 when Vuforia requires alpha, otherwise the clear is opaque.
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, Vuforia.requiresAlpha() ? 0.0f
				: 1.0f);
	}

	// Sets the AR camera matrices and draws the scene.
	private void renderWithMatrices(float[] projMat, float[] modelViewMat) {
		// Matrices are set before the superclass draws, so the scene uses this frame's pose.
		mJellyFishNativeWrapper.setARCameraMatrix(projMat, modelViewMat);
		super.onDrawFrame(null);
	}

	protected void OnARPrepared() {
	}

	public void flipVideo(boolean bMirror) {
		this.videoRenderer.flip = bMirror;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (!active) {
			Log.i(tag, "active=" + active);
			return;
		}

		// Opaque clear each frame, overriding the alpha chosen in setClearColor.
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		videoRenderer.render();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		super.onSurfaceChanged(gl, w, h);
		Log.i(tag, "---------------------- onSurfaceChanged, state:"
				+ this.activity.mSkipSurfaceChange);
		// When the activity sets mSkipSurfaceChange, only the superclass and the clear colour see
		// the new size.
		if (!this.activity.mSkipSurfaceChange) {
			session.onSurfaceChanged(w, h);
			this.videoRenderer.onConfigurationChanged(this.active);
		}
		setClearColor();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		session.onSurfaceCreated();
		videoRenderer.onSurfaceCreated();

		super.onSurfaceCreated(gl, config);
	}

	public static void notifyAlbumUpdate(Context ctx, String path) {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(Uri.fromFile(new File(path)));
		ctx.sendBroadcast(mediaScanIntent);
	}

	/**
	 * Creates the directory if missing and writes a JPEG at quality 80; exceptions are printed and
	 * swallowed, so the listener still notifies the media scanner after a failed save.
	 */
	public static void saveBiamap(String albumDir, String jpgName, Bitmap m) {
		try {
			File dir = new File(albumDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			try (FileOutputStream fos = new FileOutputStream(new File(albumDir, jpgName))) {
				m.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Output size comes from the wrapper's current width and height; the listener saves,
	 * broadcasts and recycles a non-null bitmap and ignores null.
	 */
	public void queueCaptureEvent(final String albumDir, final String jpgName) {
		this.captureRequested = true;
		Point pt = new Point(mJellyFishNativeWrapper.mWidth,
				mJellyFishNativeWrapper.mHeight);

		this.mJellyFishNativeWrapper.queueCapture(pt, new JellyFishNativeWrapper$CaptureListener(){
			@Override
			public void onCapture(Bitmap bmp) {
				if (bmp != null){
					saveBiamap(albumDir, jpgName, bmp);
					notifyAlbumUpdate(activity, new File(albumDir, jpgName).getPath());
					if (!bmp.isRecycled()){
						bmp.recycle();
					}
				}
			}
		});
	}

	@Override
	public void renderFrame(State state, float[] projectionMatrix) {
		if (this.activity.mShowVideoBackground) {
			this.videoRenderer.renderVideoBackground();
		}

		// Identity model-view, kept when tracking is off or no result replaces it.
		float[] trackableModelViewMatrix = new float[] {1.0f, 0, 0, 0, 0, 1.0f, 0, 0, 0, 0,
				1.0f, 0, 0, 0, 0, 1.0f};

		boolean rendered = false;
		if (this.activity.getShouldTracking()) {
			// With several results, the last result's pose is drawn, and each result whose tracker
			// differs from currentTracker triggers a reload.
			for (int i = 0; i < state.getNumTrackableResults(); i++) {
				TrackableResult result = state.getTrackableResult(i);
				Trackable trackable = result.getTrackable();
				trackableModelViewMatrix = Tool.convertPose2GLMatrix(
						result.getPose()).getData();
				E3dARDataset.Tracker tracker = (E3dARDataset.Tracker) trackable
						.getUserData();
				if (currentTracker == null || currentTracker != tracker) {
					// 1. Assets should be unloaded before loaded.
					currentTracker = tracker;
					mJellyFishNativeWrapper.unloadAllAssets();
					loadedAssets.clear();

					// 2. start load assets for each tracker!!!
					ArrayList assets = tracker.getAssets();
					// Returning here skips drawing, state updates and any pending capture for this
					// frame.
					if (assets == null)
						return;
					for (Iterator it = assets.iterator(); it.hasNext();) {
						String asset = (String) it.next();
						loadedAssets.put(asset, mJellyFishNativeWrapper.loadAsset(asset));
					}
					activity.OnARPrepared();
					mJellyFishNativeWrapper.onSurfaceChanged();

				}

				rendered = true;
			}
		} else {
			// handle all assets!
			if (this.activity.mLoaded) {
				// 1. start load all assets specified in all trackers!!!
				ArrayList assets = E3dARDataset.assets;
				if (assets == null)
					return;

				mJellyFishNativeWrapper.unloadAllAssets();
				loadedAssets.clear();
				for (Iterator it = assets.iterator(); it.hasNext();) {
					String asset = (String) it.next();
					loadedAssets.put(asset, mJellyFishNativeWrapper.loadAsset(asset));
				}
				activity.OnARPrepared();
				mJellyFishNativeWrapper.onSurfaceChanged();

				this.activity.mLoaded = false;
			}
			// With tracking off, every frame counts as rendered.
			rendered = true;
		}

		// The flag is cleared after applying, so each picture change is applied once.
		if (this.activity.mObjectPictureChanged) {
			this.activity.setObjectPicture(this.activity.mObjectPicture);
			this.activity.mObjectPictureChanged = false;
		}

		if (rendered) {
			this.renderWithMatrices(projectionMatrix, trackableModelViewMatrix);
			// Fires only on the Lost-to-Found transition: for example, frames Lost, Found, Found
			// call onTrackerFound once.
			if (this.activity.getShouldTracking()
					&& trackerState != E3dARTrackerState.Found) {
				this.activity.onTrackerFound(this.currentTracker.getTarget());
			}
			// Found only from a tracked result, so that Lost below always has a currentTracker.
			if (this.activity.getShouldTracking()) {
				trackerState = E3dARTrackerState.Found;
			}
		} else {
			if (this.activity.getShouldTracking()
					&& trackerState != E3dARTrackerState.Lost) {
				// Found was set from a tracked result, which set currentTracker.
				this.activity.onTrackerLost(this.currentTracker.getTarget());
			}
			trackerState = E3dARTrackerState.Lost;
		}

		// Capture runs after this frame's scene has been drawn.
		if (this.captureRequested) {
			this.mJellyFishNativeWrapper.capture();
			this.captureRequested = false;
		}
	}

	public void setActive(boolean active) {
		this.active = active;
		// Becoming active configures the video background; deactivating leaves it as is.
		if (this.active) {
			this.videoRenderer.configureVideoBackground();
		}
	}

	public void updateConfiguration() {
		this.videoRenderer.onConfigurationChanged(this.active);
	}

	public enum E3dARTrackerState {
		Found, Lost,
	}
}

package com.melvinia.core.ar;

import com.vuforia.CameraDevice;
import com.vuforia.DataSet;
import com.vuforia.ObjectTracker;
import com.vuforia.Trackable;
import com.vuforia.Vuforia;

import java.util.ArrayList;

/**
 * The Vuforia side of an E3dARActivity: starts Vuforia, loads the activity's datasets into the
 * tracker, runs the camera and passes the GL surface's events on.
 */
public class E3dARSession {
	private E3dARActivity activity;
	private ArrayList<DataSet> dataSets = new ArrayList<DataSet>();
	private boolean initStarted = false;
	private boolean ready = false;
	private boolean cameraOn = true;
	private int cameraDirection = CameraDevice.CAMERA_DIRECTION_BACK;

	public E3dARSession(E3dARActivity activity) {
		this.activity = activity;
	}

	/**
	 * Starts Vuforia off the UI thread (it takes a while on a device), then on the UI thread starts
	 * the camera if it is on and reports to onInitARDone. Later calls do nothing.
	 */
	void initAR(final E3dARDataset dataset) {
		// A second call, such as ReInit after onCreate has already started AR, stops here.
		if (initStarted) {
			return;
		}
		initStarted = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final E3dARException error = init(dataset);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// ready is set on the UI thread, before the camera starts and before
						// onInitARDone runs.
						ready = error == null;
						// If the camera was turned off during start-up, it stays off.
						if (ready && cameraOn) {
							startCamera();
						}
						activity.onInitARDone(error);
					}
				});
			}
		}).start();
	}

	private E3dARException init(E3dARDataset dataset) {
		Vuforia.setInitParameters(activity, Vuforia.GL_20);
		int progress;
		// Vuforia.init reports progress from 0 to 100 and must be called until it reaches 100; a
		// negative value is an error.
		do {
			progress = Vuforia.init();
		} while (progress >= 0 && progress < 100);
		if (progress < 0) {
			return new E3dARException("Vuforia init failed: " + progress);
		}
		// Without a dataset Vuforia is started, but onInitARDone still gets an error.
		if (dataset == null) {
			return new E3dARException("No AR dataset");
		}
		ObjectTracker tracker = ObjectTracker.getInstance();
		for (Object o : dataset.getDatasets()) {
			E3dARDataset.Dataset d = (E3dARDataset.Dataset) o;
			DataSet dataSet = tracker.createDataSet();
			// The first dataset that fails to load ends the start; datasets loaded before it stay
			// in dataSets for stopAR.
			if (!dataSet.load(d.db, d.storage)) {
				return new E3dARException("Cannot load dataset " + d.db);
			}
			// The renderer finds a seen target's assets through the trackable's user data.
			for (int i = 0; i < dataSet.getNumTrackables(); i++) {
				Trackable trackable = dataSet.getTrackable(i);
				trackable.setUserData(d.getTracker(trackable.getName()));
			}
			tracker.activateDataSet(dataSet);
			dataSets.add(dataSet);
		}
		return null;
	}

	/**
	 * Turns the camera on or off: now if AR runs, else once it does.
	 */
	void setCamera(boolean on) {
		// Before AR is ready, or when nothing changes, only the setting is kept.
		if (ready && on != cameraOn) {
			if (on) {
				startCamera();
			} else {
				stopCamera();
			}
		}
		cameraOn = on;
	}

	/**
	 * Changes between the back and the front camera; true when the front one is now chosen.
	 */
	boolean switchCamera() {
		// The camera is opened for one direction, so a running camera is stopped and started again
		// to use the new one.
		boolean running = ready && cameraOn;
		if (running) {
			stopCamera();
		}
		cameraDirection = cameraDirection == CameraDevice.CAMERA_DIRECTION_BACK ? CameraDevice.CAMERA_DIRECTION_FRONT
				: CameraDevice.CAMERA_DIRECTION_BACK;
		if (running) {
			startCamera();
		}
		return cameraDirection == CameraDevice.CAMERA_DIRECTION_FRONT;
	}

	void resumeAR() {
		Vuforia.onResume();
		if (ready && cameraOn) {
			startCamera();
		}
	}

	void pauseAR() {
		if (ready && cameraOn) {
			stopCamera();
		}
		// The camera stops before Vuforia pauses; resumeAR resumes Vuforia first, then starts the
		// camera.
		Vuforia.onPause();
	}

	void stopAR() {
		ObjectTracker tracker = ObjectTracker.getInstance();
		for (DataSet dataSet : dataSets) {
			tracker.deactivateDataSet(dataSet);
		}
		dataSets.clear();
		// After this, setCamera, switchCamera and resumeAR leave the camera alone.
		ready = false;
		Vuforia.deinit();
	}

	private void startCamera() {
		CameraDevice camera = CameraDevice.getInstance();
		camera.init(cameraDirection);
		camera.start();
		// The tracker starts after the camera; stopCamera stops them in the reverse order.
		ObjectTracker.getInstance().start();
	}

	private void stopCamera() {
		ObjectTracker.getInstance().stop();
		CameraDevice camera = CameraDevice.getInstance();
		camera.stop();
		camera.deinit();
	}

	public void onSurfaceCreated() {
		Vuforia.onSurfaceCreated();
	}

	public void onSurfaceChanged(int width, int height) {
		Vuforia.onSurfaceChanged(width, height);
	}
}

/*
 * Stand-in for the Java face of the native 3D engine ("JellyFish"), whose library is not
 * available here. It draws nothing: it keeps what it is told (loaded assets, object commands and
 * animations, camera matrices, touches, lifecycle) for a caller to read, and answers a capture
 * with a bitmap of its surface size.
 */
package com.melvinia.core;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class JellyFishNativeWrapper {
	/** Surface size, from onSurfaceChanged(gl, w, h). */
	public int mWidth;
	public int mHeight;

	/** Asset paths now loaded, in load order. */
	public final List<String> assets = new CopyOnWriteArrayList<String>();
	/** Object commands and animations, as "name:argument". */
	public final List<String> commands = new CopyOnWriteArrayList<String>();
	/** Touches, as "action:pointerId:x:y". */
	public final List<String> touches = new CopyOnWriteArrayList<String>();
	/** Surface and lifecycle calls, in order. */
	public final List<String> lifecycle = new CopyOnWriteArrayList<String>();
	public volatile float[] projectionMatrix;
	public volatile float[] modelViewMatrix;
	public volatile int frames;
	public volatile Handler disappearHandler;
	public volatile GLSurfaceView view;

	private Point captureSize;
	private JellyFishNativeWrapper$CaptureListener captureListener;

	public void setGLSurfaceView(GLSurfaceView view) {
		this.view = view;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		lifecycle.add("surfaceCreated");
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mWidth = width;
		mHeight = height;
		lifecycle.add("surfaceChanged:" + width + "x" + height);
	}

	/** Lays the scene out again, after its assets changed. */
	public void onSurfaceChanged() {
		lifecycle.add("surfaceChanged");
	}

	public void onSurfaceDestroyed() {
		lifecycle.add("surfaceDestroyed");
	}

	public void onPause() {
		lifecycle.add("pause");
	}

	public void onResume() {
		lifecycle.add("resume");
	}

	public void onDrawFrame(GL10 gl) {
		frames++;
	}

	public void onTouchEvent(int action, int pointerId, float x, float y) {
		touches.add(action + ":" + pointerId + ":" + x + ":" + y);
	}

	public void setARCameraMatrix(float[] projection, float[] modelView) {
		projectionMatrix = projection;
		modelViewMatrix = modelView;
	}

	public long loadAsset(String path) {
		assets.add(path);
		return assets.size();
	}

	public void unloadAllAssets() {
		assets.clear();
	}

	public void setDisappearHandler(Handler handler) {
		disappearHandler = handler;
	}

	public synchronized void queueCapture(Point size, JellyFishNativeWrapper$CaptureListener listener) {
		captureSize = size;
		captureListener = listener;
	}

	/** Answers the queued capture, on the GL thread after a frame. */
	public void capture() {
		JellyFishNativeWrapper$CaptureListener listener;
		Point size;
		synchronized (this) {
			listener = captureListener;
			size = captureSize;
			captureListener = null;
		}
		if (listener != null) {
			listener.onCapture(Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888));
		}
	}

	public void setObjectPicture(String picture) {
		commands.add("picture:" + picture);
	}

	public void setGravity(String gravity) {
		commands.add("gravity:" + gravity);
	}

	public void setObjectScale(String scale) {
		commands.add("scale:" + scale);
	}

	public void setObjectPosition(String position) {
		commands.add("position:" + position);
	}

	public void setObjectDisappear(String object) {
		commands.add("disappear:" + object);
	}

	public void onObjectDisappear(String object) {
		commands.add("disappeared:" + object);
	}

	public void startPlayAni(String animation) {
		commands.add("play:" + animation);
	}

	public void speedPlayAni(String animation) {
		commands.add("speed:" + animation);
	}
}

/*
 * GL renderer that forwards surface creation, size changes and frame drawing to a
 * JellyFishNativeWrapper, skipping each call when none was given, and draws each frame while
 * holding a one-permit fair semaphore.
 */
package com.melvinia.core;

import android.opengl.GLSurfaceView;

import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class E3dGLRenderer implements GLSurfaceView.Renderer{
	
	private Semaphore frameSemaphore;

	protected JellyFishNativeWrapper mJellyFishNativeWrapper = null;

	public E3dGLRenderer(JellyFishNativeWrapper jellyFishNative) {
		frameSemaphore = new Semaphore(1,true);
		mJellyFishNativeWrapper = jellyFishNative;
	}

	public void onDrawFrame(GL10 gl) {
		boolean interrupted;
		// Interrupts during acquire are swallowed and retried, so drawing proceeds only once the
		// permit is held; the finally block always returns it.
		do {
			interrupted = false;
			try {
				frameSemaphore.acquire();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		} while(interrupted);
		
		try {
			if (mJellyFishNativeWrapper != null) {
				mJellyFishNativeWrapper.onDrawFrame(gl);
			}
		} finally {
			frameSemaphore.release();
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (mJellyFishNativeWrapper != null) {
			mJellyFishNativeWrapper.onSurfaceChanged(gl, width, height);
		} 
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (mJellyFishNativeWrapper != null) {
			mJellyFishNativeWrapper.onSurfaceCreated(gl, config);
		} 
	}
}

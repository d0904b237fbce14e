/*
 * GLSurfaceView that requests an OpenGL ES 2 context and relays lifecycle and touch input to a
 * JellyFishNativeWrapper. setRendererWrapper must be called first; until then touch events are
 * only logged and lifecycle calls reach just the base view. Touch data is read on the UI thread
 * and handed over through queueEvent, so the wrapper receives it on the GL thread.
 */
package com.melvinia.core;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.melvinia.core.ar.utils.E3dARUtils;

public class E3dGLSurfaceView extends GLSurfaceView {
	private static final String TAG = E3dGLSurfaceView.class.getSimpleName();

	protected JellyFishNativeWrapper mJellyFishNativeWrapper;

	public E3dGLSurfaceView(Context context) {
		super(context);
		configureContext();
	}

	public E3dGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configureContext();
	}

	private void configureContext() {
		this.setEGLContextClientVersion(2);
		// Preserving the context across pause applies only above HONEYCOMB (API 11).
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			setPreserveEGLContextOnPause(true);
		}
	}

	public void onDestroy() {
		if (mJellyFishNativeWrapper != null) {
			mJellyFishNativeWrapper.onSurfaceDestroyed();
		}
		else {
			Log.e(TAG, " ******  JellyFishNativeWrapper is null, Please call method setRendererWrapper() first!");
		}
	}

	public void onPause() {
		super.onPause();

		if (mJellyFishNativeWrapper != null) {
			mJellyFishNativeWrapper.onPause();
		}
	}

	public void onResume() {
		super.onResume();

		if (mJellyFishNativeWrapper != null) {
			mJellyFishNativeWrapper.onResume();
		}
	}

	@Override 
	public boolean onTouchEvent(MotionEvent e) { 
		
		// The event is reported as handled whichever branch runs, including when nothing is
		// forwarded.
		if (mJellyFishNativeWrapper == null) {
			Log.e(TAG, " ******  JellyFishNativeWrapper is null, Please call method setRendererWrapper() first!");
		} else if(E3dARUtils.isPaused){
			Log.i(TAG, " ******  JellyFishNativeWrapper is puase!");
		}else{
		final int action = e.getAction() & MotionEvent.ACTION_MASK;
		final int pointCount = e.getPointerCount();
		// The pointer index is extracted from the action bits; for ACTION_POINTER_DOWN or
		// ACTION_POINTER_UP it names the finger that changed, for other actions it is 0.
		final int idx = (e.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		final int pointerId = e.getPointerId(idx);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN: {
			final float x = e.getX(idx);
			final float y = e.getY(idx);
			
            // Coordinates and ids are captured into finals here because the runnable runs later on
            // the GL thread, after the MotionEvent may have been recycled.
            queueEvent(new Runnable(){
                public void run(){
                    if (mJellyFishNativeWrapper != null) {
                        mJellyFishNativeWrapper.onTouchEvent(action, pointerId, x, y); 
                    }
                }
            });
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL: {
			final float x = e.getX(idx);
			final float y = e.getY(idx);
			
            queueEvent(new Runnable(){
                public void run(){
                    if (mJellyFishNativeWrapper != null) {
                        mJellyFishNativeWrapper.onTouchEvent(action, pointerId, x, y); 
                    }
                }
            });
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// A move carries every active pointer, so each one is queued as its own event with the
			// same action.
			for (int i = 0; i < pointCount; i++) {
				final int newPointerId = e.getPointerId(i);
				final float x = e.getX(i);
				final float y = e.getY(i);
				
                queueEvent(new Runnable(){
                    public void run(){
                        if (mJellyFishNativeWrapper != null) {
                            mJellyFishNativeWrapper.onTouchEvent(action, newPointerId, x, y); 
                        }
                    }
                });
			}
			break;
		}
		}
	}
		return true; 
	} 

	public void setRendererWrapper(JellyFishNativeWrapper jellyFishNativeWrapper) {
		if (jellyFishNativeWrapper != null) {
			mJellyFishNativeWrapper = jellyFishNativeWrapper;
			mJellyFishNativeWrapper.setGLSurfaceView(this);
			// Pauses both the GL view and the wrapper right after attaching, so onResume is needed
			// before anything renders.
			onPause();
		} else {
			Log.e(TAG, " ***** wrapper is  null !");
		}
	}
}

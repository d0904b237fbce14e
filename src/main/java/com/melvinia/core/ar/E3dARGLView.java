package com.melvinia.core.ar;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.melvinia.core.E3dGLSurfaceView;
import com.melvinia.core.JellyFishNativeWrapper;

import javax.microedition.khronos.egl.EGL10;

/**
 * GL surface for AR rendering with a custom EGL context and config chooser.
 */
public class E3dARGLView extends E3dGLSurfaceView {
	static final String tag = "tag_" + E3dARGLView.class.getSimpleName();

	public E3dARGLView(Context context) {
		super(context);
	}

	/**
	 * Drains every pending EGL error, since eglGetError reports one at a time.
	 */
	static void checkEglError(String prompt, EGL10 egl) {
		int error;
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
			Log.e(tag, String.format("%s: EGL error: 0x%x", prompt, error));
		}
	}

	/**
	 * Translucent views need an 8-bit alpha config (RGBA8888); opaque views use RGB565 with no
	 * alpha.
	 */
	public void init(boolean translucent, int depth, int stencil) {
		Log.i(tag, "Using OpenGL ES 2.0");

		Log.i(tag, "Using "
				+ (translucent ? "translucent" : "opaque")
				+ " GLView, depth buffer size: " + depth
				+ ", stencil size: " + stencil);

		if (translucent) {
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}

		setEGLContextFactory(new E3dARGLView$ContextFactory());
		/* We need to choose an EGLConfig that matches the format of our surface exactly. This is going to be done in our
		 * custom config chooser. */

		setEGLConfigChooser(translucent ? new E3dARGLView$ConfigChooser(8, 8, 8, 8,
				depth, stencil) : new E3dARGLView$ConfigChooser(5, 6, 5, 0, depth, stencil));
	}

	public void setRendererWrapper(E3dARActivity renderer,
			JellyFishNativeWrapper wrapper, E3dARRenderer rec,
			E3dARSession session) {
		// Without a wrapper no renderer is set, so the view never draws.
		if (wrapper == null) {
			Log.e("GLView", " ***** wrapper is  null !");
			return;
		}

		mJellyFishNativeWrapper = wrapper;
		wrapper.setGLSurfaceView(this);
		setRenderer(rec);
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}
}

package com.melvinia.core.ar;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.melvinia.core.E3dGLSurfaceView;
import com.melvinia.core.JellyFishNativeWrapper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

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

		setEGLContextFactory(new ContextFactory());
		/* We need to choose an EGLConfig that matches the format of our surface exactly. This is going to be done in our
		 * custom config chooser. */

		setEGLConfigChooser(translucent ? new ConfigChooser(8, 8, 8, 8,
				depth, stencil) : new ConfigChooser(5, 6, 5, 0, depth, stencil));
	}

	public void setRendererWrapper(E3dARActivity activity,
			JellyFishNativeWrapper wrapper, E3dARRenderer renderer,
			E3dARSession session) {
		// Without a wrapper no renderer is set, so the view never draws.
		if (wrapper == null) {
			Log.e("GLView", " ***** wrapper is  null !");
			return;
		}

		mJellyFishNativeWrapper = wrapper;
		wrapper.setGLSurfaceView(this);
		setRenderer(renderer);
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	/**
	 * The EGL context factory used to create and destroy EGL contexts for OpenGL ES 2.0. */
	static class ContextFactory implements GLSurfaceView.EGLContextFactory {
		private static int contextClientVersion = EGL14.EGL_CONTEXT_CLIENT_VERSION;

		@Override
		public EGLContext createContext(EGL10 egl, EGLDisplay display,
				EGLConfig eglConfig) {
			Log.i(E3dARGLView.tag, "Creating OpenGL ES 2.0 context");
			E3dARGLView.checkEglError("Before eglCreateContext", egl);
			// Requests an OpenGL ES 2.0 context.
			int[] attrib_list = {contextClientVersion, 2, EGL10.EGL_NONE};
			EGLContext context = egl.eglCreateContext(display, eglConfig,
					EGL10.EGL_NO_CONTEXT, attrib_list);
			E3dARGLView.checkEglError("After eglCreateContext", egl);
			return context;
		}

		@Override
		public void destroyContext(EGL10 egl, EGLDisplay display,
				EGLContext context) {
			egl.eglDestroyContext(display, context);
		}
	}

	/**
	 * Choose a configuration with exactly the specified r,g,b,a sizes, and at least the specified depth and stencil
	 * sizes. */
	static class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
		/**
		 * Colour sizes must match exactly; depth and stencil are minimums.
		 */
		public ConfigChooser(int r, int g, int b, int a, int depth,
				int stencil) {
			mRedSize = r;
			mGreenSize = g;
			mBlueSize = b;
			mAlphaSize = a;
			mDepthSize = depth;
			mStencilSize = stencil;
		}

		private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config,
				int attribute, int defaultVal) {
			// Reuses one scratch array, so this chooser is not safe for concurrent calls.
			return egl.eglGetConfigAttrib(display, config, attribute, configValue) ? configValue[0]
					: defaultVal;
		}

		private EGLConfig chooseConfigFromAttribs(EGL10 egl, EGLDisplay display,
				int[] attribs) {
			/* Get the number of minimally matching EGL configurations */
			int[] num_config = new int[1];
			// First call with a null array only counts matches so the array can be sized.
			egl.eglChooseConfig(display, attribs, null, 0, num_config);

			int numConfigs = num_config[0];

			if (numConfigs <= 0) {
				throw new IllegalArgumentException("No matching EGL configs");
			}

			/* Allocate then read the array of minimally matching EGL configs */
			EGLConfig[] configs = new EGLConfig[numConfigs];
			egl.eglChooseConfig(display, attribs, configs, numConfigs, num_config);

			return chooseConfig(egl, display, configs);
		}

		@Override
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			// Asks for at least 4 bits per colour and an ES 2.0 renderable config.
			int[] configAttribs = {EGL10.EGL_RED_SIZE, 4,
					EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
					EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
			return chooseConfigFromAttribs(egl, display, configAttribs);
		}

		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display,
				EGLConfig[] configs) {
			for (EGLConfig config : configs) {
				int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE,
						0);
				int s = getConfigAttrib(egl, display, config,
						EGL10.EGL_STENCIL_SIZE, 0);

				/* We need at least mDepthSize and mStencilSize bits */
				if ((d < mDepthSize) || (s < mStencilSize))
					continue;

				/* We want an *exact* match for red/green/blue/alpha */
				int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE,
						0);
				int g = getConfigAttrib(egl, display, config,
						EGL10.EGL_GREEN_SIZE, 0);
				int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE,
						0);
				int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE,
						0);

				if ((r == mRedSize) && (g == mGreenSize) && (b == mBlueSize)
						&& (a == mAlphaSize))
					return config;
			}

			// Null when no config matches exactly; the exceptions only cover zero minimal matches.
			return null;
		}

		protected int mRedSize;
		protected int mGreenSize;
		protected int mBlueSize;
		protected int mAlphaSize;
		protected int mDepthSize;
		protected int mStencilSize;

		private int[] configValue = new int[1];
	}
}

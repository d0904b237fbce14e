package com.melvinia.core.ar;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Choose a configuration with exactly the specified r,g,b,a sizes, and at least the specified depth and stencil
 * sizes. */
class E3dARGLView$ConfigChooser implements GLSurfaceView.EGLConfigChooser {
	/**
	 * Colour sizes must match exactly; depth and stencil are minimums.
	 */
	public E3dARGLView$ConfigChooser(int r, int g, int b, int a, int depth,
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
		// Asks for at least 4 bits per colour; 4 as renderable type is the ES 2.0 bit.
		int[] configAttribs = {EGL10.EGL_RED_SIZE, 4,
				EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
				EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_NONE};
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

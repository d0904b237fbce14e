package com.melvinia.core.ar;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * The EGL context factory used to create and destroy EGL contexts for OpenGL ES 2.0. */
class E3dARGLView$ContextFactory implements GLSurfaceView.EGLContextFactory {
	/**
	 * 12440 is the EGL_CONTEXT_CLIENT_VERSION attribute, which EGL10 has no constant for.
	 */
	private static int contextClientVersion = 12440;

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

/*
 * Declares the per-frame callback taking Vuforia state and a projection matrix.
 */
package com.melvinia.core.ar;

import com.vuforia.State;

public interface E3dARRendererControl {
	public void renderFrame(State state, float[] projectionMatrix);
}

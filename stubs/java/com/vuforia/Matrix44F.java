/*
 * Stand-in for Vuforia's 4x4 matrix (the SDK is not available here), column-major as GL takes it.
 */
package com.vuforia;

public class Matrix44F {
	private final float[] data;

	public Matrix44F(float[] data) {
		this.data = data;
	}

	public float[] getData() {
		return data;
	}
}

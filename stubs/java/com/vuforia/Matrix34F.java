/*
 * Stand-in for Vuforia's 3x4 matrix (the SDK is not available here), row-major.
 */
package com.vuforia;

public class Matrix34F {
	private final float[] data;

	public Matrix34F(float[] data) {
		this.data = data;
	}

	public float[] getData() {
		return data;
	}
}

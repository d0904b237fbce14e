/*
 * Stand-in for Vuforia's matrix helpers (the SDK is not available here).
 */
package com.vuforia;

public class Tool {
	/** A 3x4 row-major pose as a 4x4 column-major GL model-view matrix. */
	public static Matrix44F convertPose2GLMatrix(Matrix34F pose) {
		float[] p = pose.getData();
		float[] m = new float[16];
		for (int col = 0; col < 4; col++) {
			for (int row = 0; row < 3; row++) {
				m[col * 4 + row] = p[row * 4 + col];
			}
		}
		m[15] = 1.0f;
		return new Matrix44F(m);
	}

	/** GL projection of a camera with these intrinsics, looking down +z, between near and far. */
	public static Matrix44F getProjectionGL(CameraCalibration calibration, float near, float far) {
		float[] size = calibration.getSize();
		float[] focal = calibration.getFocalLength();
		float[] m = new float[16];
		m[0] = 2.0f * focal[0] / size[0];
		m[5] = 2.0f * focal[1] / size[1];
		m[10] = (far + near) / (far - near);
		m[11] = 1.0f;
		m[14] = -2.0f * far * near / (far - near);
		return new Matrix44F(m);
	}
}

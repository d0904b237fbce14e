/*
 * Stand-in for Vuforia's video background settings (the SDK is not available here): where the
 * camera picture is drawn and whether it is mirrored.
 */
package com.vuforia;

public class VideoBackgroundConfig {
	public boolean enabled;
	public int width;
	public int height;
	public boolean reflection;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setReflection(boolean reflection) {
		this.reflection = reflection;
	}
}

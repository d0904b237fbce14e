/*
 * Stand-in for Vuforia's renderer (the SDK is not available here): draws no video; begin()
 * hands out its one State, which holds no trackable results unless a caller adds them. It keeps
 * the background configuration and counts the background draws.
 */
package com.vuforia;

public class Renderer {
	private static final Renderer instance = new Renderer();

	public final State state = new State();
	public volatile VideoBackgroundConfig videoBackgroundConfig;
	public volatile int videoBackgroundsDrawn;

	public static Renderer getInstance() {
		return instance;
	}

	public State begin() {
		return state;
	}

	public void end() {
	}

	public void drawVideoBackground() {
		videoBackgroundsDrawn++;
	}

	public void setVideoBackgroundConfig(VideoBackgroundConfig config) {
		videoBackgroundConfig = config;
	}
}

/*
 * Stand-in for Vuforia's per-frame tracking state (the SDK is not available here): the trackable
 * results a caller has put in.
 */
package com.vuforia;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class State {
	public final List<TrackableResult> results = new CopyOnWriteArrayList<TrackableResult>();

	public int getNumTrackableResults() {
		return results.size();
	}

	public TrackableResult getTrackableResult(int index) {
		return results.get(index);
	}
}

/*
 * Stand-in for Vuforia's image-target tracker (the SDK is not available here): keeps the active
 * datasets and whether it runs. It finds nothing by itself.
 */
package com.vuforia;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObjectTracker {
	private static final ObjectTracker instance = new ObjectTracker();

	public final List<DataSet> activeDataSets = new CopyOnWriteArrayList<DataSet>();
	public volatile boolean started;

	public static ObjectTracker getInstance() {
		return instance;
	}

	public DataSet createDataSet() {
		return new DataSet();
	}

	public boolean activateDataSet(DataSet dataSet) {
		return activeDataSets.add(dataSet);
	}

	public boolean deactivateDataSet(DataSet dataSet) {
		return activeDataSets.remove(dataSet);
	}

	public boolean start() {
		started = true;
		return true;
	}

	public void stop() {
		started = false;
	}
}

package com.melvinia.core.ar;

import java.util.HashMap;

/**
 * Single vuforia dataset class.
 */
public class E3dARDataset$Dataset {
	/**
	 * A <code>int</code> value of the dataset file storage.<br />
	 * Two types are supported:<br />
	 * 1. placed at application resource under <b>assets/</b><br />
	 * 2. placed at memory card<br />
	 */
	public int storage;

	/**
	 * The file path of dataset description file.
	 */
	public String db;

	/**
	 * Keyed by target name, so a second tracker with the same target replaces the first.
	 */
	private HashMap trackersByTarget = new HashMap();

	public void addTracker(E3dARDataset$Tracker tracker) {
		trackersByTarget.put(tracker.getTarget(), tracker);
	}

	/**
	 * Returns null when no tracker has that target.
	 */
	public E3dARDataset$Tracker getTracker(String name) {
		return (E3dARDataset$Tracker) trackersByTarget.get(name);
	}
}

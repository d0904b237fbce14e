package com.melvinia.core.ar;

import java.util.ArrayList;

/**
 * Single tracker class.
 */
public class E3dARDataset$Tracker {
	/**
	 * One tracked target and the asset paths shown when it is found.
	 */
	public E3dARDataset$Tracker(String target) {
		this.target = target;
	}

	public E3dARDataset$Tracker() {
	}

	/**
	 * The tracker name.
	 */
	public String target;
	/**
	 * Assets keep the order given in the description and may repeat.
	 */
	private ArrayList trackerAssets = new ArrayList();

	public void addAsset(String asset) {
		trackerAssets.add(asset);
	}

	public ArrayList getAssets() {
		return this.trackerAssets;
	}

	/**
	 * Returns tracker name.
	 */
	public String getTarget() {
		return this.target;
	}
}

package com.melvinia.core.ar;

import android.content.Context;
import android.text.TextUtils;

import com.melvinia.core.ar.utils.E3dARUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parsed dataset list for the AR tracker. Instances come from parseAbsolute or parseAppResource;
 * the shared static assets list holds the asset paths of every dataset in the last parse.
 */
public class E3dARDataset {
	private ArrayList datasets = new ArrayList();
	public static final int STORAGE_APPRESOURCE = 1;
	public static final int STORAGE_ABSOLUTE = 2;

	/**
	 * Shared by every instance and cleared at the start of each parse, so after a parse it holds
	 * the assets of all its datasets.
	 */
	public static ArrayList assets = new ArrayList();

	/**
	 * Returns null when the description is missing, is not a JSON array, or lacks a required key;
	 * any other storage value leaves the description null and so also yields null.
	 */
	private static E3dARDataset parseDatasets(Context ctx, int storage,
			String filePath) {

		String description = null;

		if (STORAGE_APPRESOURCE == storage) {
			description = E3dARUtils.readAssetText(ctx, filePath);
		} else if (STORAGE_ABSOLUTE == storage) {
			description = E3dARUtils.readFileText(filePath);
		}

		// Workspace is the directory of the description file, e.g. "ar/targets.json" gives "ar"; a
		// bare file name gives an empty workspace.
		int indexOfLastSlash = filePath.lastIndexOf("/");
		String workspace = "";
		if (indexOfLastSlash >= 0) {
			workspace = filePath.substring(0, indexOfLastSlash);
		}

		try {
			E3dARDataset datasets = new E3dARDataset();
			// start parsing datasets description file.
			JSONArray jArr = (JSONArray) new JSONTokener(description).nextValue();
			assets.clear();
			for (int i = 0; i < jArr.length(); i++) {
				Dataset dataset = new Dataset();

				JSONObject jObj = jArr.getJSONObject(i);
				String dbFileName = jObj.getString("db");
				// A leading slash marks an absolute db path, which is always treated as
				// memory-card storage whatever the description's own storage.
				if (dbFileName.startsWith("/")) {
					dataset.storage = STORAGE_ABSOLUTE;
					dataset.db = dbFileName;
				} else {
					dataset.storage = storage;
					if (TextUtils.isEmpty(workspace))
						dataset.db = jObj.getString("db");
					else
						dataset.db = workspace + File.separator
								+ jObj.getString("db");
				}

				JSONArray jTrackerArr = jObj.getJSONArray("trackers");
				for (int j = 0; j < jTrackerArr.length(); j++) {
					Tracker tracker = new Tracker();
					JSONObject jo = jTrackerArr.getJSONObject(j);
					tracker.target = jo.getString("target");
					JSONArray jaAssets = jo.getJSONArray("assets");
					for (int k = 0; k < jaAssets.length(); k++) {
						String asset = jaAssets.getString(k);
						// Relative asset paths are resolved against the APK path plus "/assets/"
						// for app resources, or against the workspace for absolute storage.
						if (!asset.startsWith("/")) {
							if (STORAGE_APPRESOURCE == storage) {
								if (TextUtils.isEmpty(workspace)) {
									asset = ctx.getApplicationInfo().sourceDir
											+ "/assets/"
											+ jaAssets.getString(k);
								} else {
									asset = ctx.getApplicationInfo().sourceDir
											+ "/assets/"
											+ workspace
											+ File.separator
											+ jaAssets.getString(k);
								}
							} else
								asset = workspace + File.separator + asset;
						}
						tracker.addAsset(asset);
						assets.add(asset);
					}
					dataset.addTracker(tracker);
				}

				datasets.addDataset(dataset);
			}

			return datasets;
		} catch (Exception e) {
			// Any parse failure discards the whole result rather than returning partial datasets.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Retrieves a reference of vuforia resource which files are placed at memory card.
	 */
	public static E3dARDataset parseAbsolute(final Context ctx,
			final String filePath) {
		return parseDatasets(ctx, STORAGE_ABSOLUTE, filePath);
	}

	/**
	 * Retrieves a reference of vuforia resource which files are placed at
	 * application resource under assets/.
	 */
	public static E3dARDataset parseAppResource(final Context ctx,
			final String filePath) {
		return parseDatasets(ctx, STORAGE_APPRESOURCE, filePath);
	}

	/**
	 * Datasets keep the order they had in the JSON array.
	 */
	public void addDataset(Dataset dataset) {
		datasets.add(dataset);
	}

	public ArrayList getDatasets() {
		return datasets;
	}

	/**
	 * Single vuforia dataset class.
	 */
	public static class Dataset {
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

		public void addTracker(Tracker tracker) {
			trackersByTarget.put(tracker.getTarget(), tracker);
		}

		/**
		 * Returns null when no tracker has that target.
		 */
		public Tracker getTracker(String name) {
			return (Tracker) trackersByTarget.get(name);
		}
	}

	/**
	 * Single tracker class.
	 */
	public static class Tracker {
		/**
		 * One tracked target and the asset paths shown when it is found.
		 */
		public Tracker(String target) {
			this.target = target;
		}

		public Tracker() {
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
}

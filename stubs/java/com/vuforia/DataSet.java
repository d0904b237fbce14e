/*
 * Stand-in for a Vuforia dataset (the SDK is not available here): reads the targets' names from
 * the dataset's .xml file (every element with a name attribute, such as ImageTarget); the
 * recognition data beside it is not read.
 */
package com.vuforia;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class DataSet {
	public static final int STORAGE_APPRESOURCE = 1;
	public static final int STORAGE_ABSOLUTE = 2;

	private final ArrayList<Trackable> trackables = new ArrayList<Trackable>();

	/** Path under the app's assets or absolute, by storage; false when it cannot be read. */
	public boolean load(String path, int storage) {
		try {
			InputStream in = storage == STORAGE_APPRESOURCE ? Vuforia.context.getAssets().open(path)
					: new FileInputStream(path);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
					String name = e == XmlPullParser.START_TAG ? parser.getAttributeValue(null, "name") : null;
					if (name != null) {
						trackables.add(new Trackable(name));
					}
				}
			} finally {
				in.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public int getNumTrackables() {
		return trackables.size();
	}

	public Trackable getTrackable(int index) {
		return trackables.get(index);
	}
}

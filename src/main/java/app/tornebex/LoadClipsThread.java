/*
 * Lists recorded videos on a separate thread, then posts the result through UIHandler with message
 * 1 so that LoadClipsCallback applies it to the adapter.
 */
package app.tornebex;

import com.mob.tools.utils.UIHandler;

import milalia.internal.RecordedVideo;

import java.util.ArrayList;

class LoadClipsThread extends Thread {
	final TorneBexAdapter adapter;

	LoadClipsThread(TorneBexAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void run() {
		ArrayList clipArray = RecordedVideo.listVideos();
		UIHandler.sendEmptyMessage(1, new LoadClipsCallback(this, clipArray));
	}
}

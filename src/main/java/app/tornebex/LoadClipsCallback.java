/*
 * Applies a finished background load to the grid adapter. It appends any loaded clips, recomputes
 * the pages, redraws and dismisses the loading dialog. A null or empty list still updates the
 * pager and closes the dialog.
 */
package app.tornebex;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

class LoadClipsCallback implements Handler.Callback {
	final LoadClipsThread thread;
	final ArrayList clips;

	LoadClipsCallback(LoadClipsThread t, ArrayList c) {
		thread = t;
		clips = c;
	}

	public boolean handleMessage(Message msg) {
		if (clips != null && (clips.size() > 0)) {
			thread.adapter.clips.addAll(clips);
		}
		thread.adapter.updatePageCount();
		thread.adapter.invalidate();
		thread.adapter.loadingDialog.dismiss();

		return false;
	}
}

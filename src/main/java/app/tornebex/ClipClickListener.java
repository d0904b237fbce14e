/*
 * Opens a preview of one recorded clip when its grid cell is tapped, and sends the preview's
 * result back to the grid adapter through a ClipEditCallback.
 */
package app.tornebex;

import android.view.View;

import app.recorder.preview.PreviewActivity;
import milalia.internal.RecordedVideo;

class ClipClickListener implements View.OnClickListener {
	final TorneBexAdapter adapter;
	final RecordedVideo clip;

	ClipClickListener(TorneBexAdapter a, RecordedVideo c) {
		adapter = a;
		clip = c;
	}

	public void onClick(View view) {
		final PreviewActivity activity = new PreviewActivity();
		activity.setVideo(clip);
		activity.showForResult(view.getContext(), null, new ClipEditCallback(this));
	}
}

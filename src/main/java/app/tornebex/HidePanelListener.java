/*
 * Closes the title edit overlay on cancel, leaving the clip unchanged.
 */
package app.tornebex;

import android.view.View;

class HidePanelListener implements View.OnClickListener {
	final ClipListAdapter adapter;

	HidePanelListener(ClipListAdapter a) {
		adapter = a;
	}

	public void onClick(View v) {
		adapter.listener.getPanel().dialogOverlay.setVisibility(View.GONE);
	}
}

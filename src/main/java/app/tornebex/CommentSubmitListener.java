/*
 * Handles the confirm button of the presenter's title panel. A trimmed, non-empty entry becomes
 * the clip's text, is saved, and the list is refreshed. In every case the keyboard is hidden and
 * the overlay closed.
 */
package app.tornebex;

import android.text.TextUtils;
import android.view.View;

import com.mob.tools.utils.DeviceHelper;

import milalia.internal.RecordedVideo;

class CommentSubmitListener implements View.OnClickListener {
	final ClipListAdapter adapter;
	final RecordedVideo clip;

	CommentSubmitListener(ClipListAdapter a, RecordedVideo c) {
		adapter = a;
		clip = c;
	}

	public void onClick(View v) {
		String comment = adapter.listener.getPanel().titleEditText.getText().toString().trim();
		if (!TextUtils.isEmpty(comment)) {
			clip.setText(comment);
			clip.save();
			adapter.refresh();
		}
		DeviceHelper.getInstance(adapter.listener.getPanel().getContext()).hideSoftInput(adapter.listener.getPanel().titleEditText);
		adapter.listener.getPanel().dialogOverlay.setVisibility(View.GONE);
	}
}

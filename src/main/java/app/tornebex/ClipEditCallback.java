/*
 * Receives the preview's result map and passes it, together with the clicked clip, to the owning
 * adapter's handleEditResult.
 */
package app.tornebex;

import com.mob.tools.FakeActivity;

import java.util.HashMap;

class ClipEditCallback extends FakeActivity {
	final ClipClickListener outer;

	ClipEditCallback(ClipClickListener c) {
		outer = c;
	}

	@Override
	public void onResult(HashMap<String, Object> res) {
		outer.adapter.handleEditResult(res, outer.clip);
	}
}

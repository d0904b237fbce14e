/*
 * Handles taps on the editor's callback menu. The tapped row's label picks a registered
 * EditListener, and that listener receives a RecordInfo built from the layout's current video. The
 * menu is hidden after every click, including taps on the backdrop.
 */
package app.recorder.preview;

import android.view.View;
import android.widget.TextView;

import app.codec.RecordInfo;
import milalia.MilaLia;
import milalia.internal.EditListener;
import milalia.internal.MilaLiaLog;
import com.mob.tools.utils.ReflectHelper;

class EditMenuClickListener implements View.OnClickListener {
	
	final EditorLayout controller;
	
	EditMenuClickListener(EditorLayout controller) {
		this.controller = controller;
	}
	
	public void onClick(View v) {
		// Any view other than the backdrop is cast to TextView, because its label doubles as the
		// key into the callbacks map.
		if (!v.equals(controller.menuLayout)) {
			TextView tv = (TextView) v;
			String methodName = tv.getText().toString();
			EditListener l = MilaLia.getCallbacks().get(methodName);
			if (l != null) {
				RecordInfo video = null;
				try {
					// the record object is created through a reflection alias
					ReflectHelper.importClass("MP4", RecordInfo.class.getName());
					video = (RecordInfo) ReflectHelper.newInstance("MP4", controller.video);
				} catch (Throwable t) {
					MilaLiaLog.getLogger().w(t);
				}
				// The listener is still called, with null, when building the record throws.
				l.onResult(methodName, video);
			}
		}
		controller.menuLayout.setVisibility(View.INVISIBLE);
	}
	
}

/*
 * Handles the edit field's IME action by switching the field back to TYPE_NULL and hiding the soft
 * keyboard, then passing the event to the listener stored on EditorLayout, if one is set.
 */
package app.recorder.preview;

import android.text.InputType;
import android.view.KeyEvent;
import android.widget.TextView;

import com.mob.tools.utils.DeviceHelper;

class EditorActionListener implements TextView.OnEditorActionListener {
	
	final EditorLayout controller;
	
	EditorActionListener(EditorLayout controller) {
		this.controller = controller;
	}
	
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		controller.inputField.setInputType(InputType.TYPE_NULL);
		DeviceHelper dhp = DeviceHelper.getInstance(v.getContext());
		dhp.hideSoftInput(controller.inputField);
		if (controller.editorActionListener != null) {
			controller.editorActionListener.onEditorAction(v, actionId, event);
		}
		// The forwarded listener's result is ignored, and false lets default action handling
		// continue.
		return false;
	}

}

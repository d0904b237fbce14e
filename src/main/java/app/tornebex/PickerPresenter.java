/*
 * Base for the picker's pages: an ActivityPage that also handles clicks.
 */
package app.tornebex;

import android.view.View;

import app.ui.ActivityPage;

public abstract class PickerPresenter extends ActivityPage implements View.OnClickListener {
	
}

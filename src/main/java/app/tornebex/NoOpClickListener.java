package app.tornebex;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
	
	/**
	 * Held but not read by the shown listener.
	 */
	final LocalVideoListView owner;
	
	NoOpClickListener(LocalVideoListView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		// consumes the click so it does not reach the overlay behind
	}
	
}

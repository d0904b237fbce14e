/*
 * Shows a PickerHeaderView with its pause-all label hidden and fills the pager through a
 * TorneBexAdapter. It finishes the host when the title row is tapped.
 */
package app.tornebex;

import android.view.View;

public class UploadPresenter extends PickerPresenter {

	private PickerHeaderView panel;
	
	@Override
	public void setup() {
		panel = new PickerHeaderView(host.getContext());
		panel.titleRow.setOnClickListener(this);
		panel.pauseAllText.setVisibility(View.GONE);
		setView(panel);
		
		TorneBexAdapter adapter = new TorneBexAdapter(host.getContext());
		panel.viewPager.setAdapter(adapter);
		adapter.loadClips();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(panel.titleRow)) {
			host.finish();
		}
	}
	
}

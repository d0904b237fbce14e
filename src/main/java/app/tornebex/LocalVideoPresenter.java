/*
 * Fills a LocalVideoListView with the recorded videos returned by RecordedVideo.listVideos and
 * shows their count in the title. It closes the host screen when the back row is tapped or when
 * the count is zero.
 */
package app.tornebex;

import android.view.View;

import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;

import milalia.internal.RecordedVideo;

public class LocalVideoPresenter extends PickerPresenter {

	private LocalVideoListView panel;

	@Override
	public void setup() {
		panel = new LocalVideoListView(host.getContext());
		setView(panel);
		ArrayList<RecordedVideo> list = RecordedVideo.listVideos();
		
		panel.actionRow.setOnClickListener(this);
		showCount(list.size());
		ClipListAdapter adapter = new ClipListAdapter(this);
		adapter.setClips(list);
		panel.listView.setAdapter(adapter);
		
		panel.dialogOverlay.setOnClickListener(this);
	}
	
	/**
	 * With count 3, the title is the srec_local_video_title string formatted with 3. With 0 or
	 * less, the host is finished instead.
	 */
	public void showCount(int count) {
		if (count > 0) {
			int resId = ResHelper.getStringRes(host.getContext(), "srec_local_video_title");
			String title = host.getContext().getString(resId, count);
			panel.titleView.setText(title);
		} else {
			host.finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(panel.actionRow)) {
			host.finish();
		}
		else if (v.equals(panel.dialogOverlay)) {
			panel.dialogOverlay.setVisibility(View.GONE);
		}
	}

	public LocalVideoListView getPanel() {
		return panel;
	}
	
}

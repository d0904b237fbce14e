/*
 * Hosts the playback page for a recorded video and builds it in applyOrientation. The page object
 * is chosen in the orientation callbacks. applyOrientation sets the window background, then
 * attaches the page, gives it the video and calls setup, in that order. The video comes from
 * setVideo or selectVideo, and lifecycle and configuration events are forwarded to the page.
 */
package app.recorder.preview;

import app.ui.OrientationActivity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;

import milalia.internal.RecordedVideo;
import com.mob.tools.utils.BitmapHelper;

import java.util.ArrayList;

public class PreviewActivity extends OrientationActivity {

	private RecordedVideo video;
	private BasePlayerPage controller;
	private BitmapDrawable background;

	public void setVideo(RecordedVideo video) {
		this.video = video;
	}

	/**
	 * Scans the whole list and copies a match into a new RecordedVideo. The last match wins, and
	 * with no match the current video stays.
	 */
	public void selectVideo(long videoId) {
		ArrayList<RecordedVideo> videos = RecordedVideo.listVideos();
		for (RecordedVideo v : videos) {
			if (v.getId() == videoId) {
				RecordedVideo video = new RecordedVideo();
				v.copyTo(video);
				this.video = video;
			}
		}
	}

	public void setActivity(Activity activity) {
		super.setActivity(activity);
		// Pans the window instead of resizing it and keeps the soft keyboard hidden on entry.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		controller.onConfigurationChanged(newConfig);
	}

	public void setWindowBackground(BitmapDrawable background) {
		this.background = background;
	}

	@Override
	public void applyOrientation() {
		super.applyOrientation();

		// Without a drawable from setWindowBackground, a colour from BitmapHelper.mixAlpha is
		// used.
		if (background == null) {
			int to = 0x00ffffff;
			int from = 0x7f000000;
			int bgColor = BitmapHelper.mixAlpha(from, to);
			ColorDrawable backgroundDrawable = new ColorDrawable(bgColor);
			activity.getWindow().setBackgroundDrawable(backgroundDrawable);
		} else {
			activity.getWindow().setBackgroundDrawable(background);
		}

		// controller is assigned only in onPortrait or onLandscape, so one of them must have run
		// before this and the lifecycle forwards, or they throw NullPointerException.
		controller.attach(this);
		controller.setVideo(video);
		controller.setup();
	}

	@Override
	protected void onPortrait() {
		controller = new LandscapeVideoPage();
	}

	@Override
	protected void onLandscape() {
		controller = new VideoPage();
	}

	public void onPause() {
		controller.onPause();
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		controller.onResume();
	}

	public boolean onFinish() {
		return super.onFinish();
	}

	public void onDestroy() {
		controller.onDestroy();
		super.onDestroy();
	}

}

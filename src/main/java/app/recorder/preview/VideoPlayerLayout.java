/*
 * Builds a video player overlay in code, with a hidden callback menu that drops from under the
 * dark top bar. The top bar holds a close button, a title and a hidden more button. A light bottom
 * bar holds a play/stop toggle, time labels and a seek bar, and a divider fills the space between
 * the bars. The play and stop icons are decoded first because the toggle gets the stop icon while
 * the bottom bar is built. VideoMenuClickListener reads the video set here when a row is tapped.
 */
package app.recorder.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import milalia.MilaLia;
import milalia.internal.EditListener;
import milalia.internal.RecordedVideo;
import app.ui.ViewHelper;
import app.ui.widget.SeekBarView;
import com.mob.tools.utils.ResHelper;

import java.util.HashMap;
import java.util.Map;

public class VideoPlayerLayout extends RelativeLayout {

	/**
	 * A counter separate from EditorLayout's. Each instance takes four ids (topBar, vDiv, title,
	 * bottomBar), so the first layout uses 2000 to 2003.
	 */
	private static int nextViewId = 2000;
	RecordedVideo video;
	public ImageView closeButton;
	public SeekBarView progressBar;
	public TextView currentTime;
	public TextView totalTime;
	public ImageView moreButton;
	public ImageView toggleButton;
	/**
	 * Both icons are scaled to 20dp high by loadBitmaps.
	 */
	public Bitmap stopBitmap;
	public Bitmap playBitmap;
	public View divider;
	public RelativeLayout menuLayout;
	private LinearLayout topBar;
	private LinearLayout bottomBar;

	public VideoPlayerLayout(Context context) {
		super(context);
		initViews(context);
	}

	public VideoPlayerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public VideoPlayerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * loadBitmaps must precede initBottomBar, and the divider is added last because it needs both
	 * bar ids.
	 */
	private void initViews(Context context) {
		loadBitmaps(context);
		initTopBar(context);
		initBottomBar(context);
		initMenu(context);
		divider = new View(context);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(-1, -2);
		rllp.addRule(BELOW, topBar.getId());
		rllp.addRule(ABOVE, bottomBar.getId());
		addView(divider, rllp);
	}

	private void loadBitmaps(Context context) {
		int dip = ViewHelper.dipToPx(20);
		// These fields are still null while the constructor runs, so both icons are decoded here.
		if (stopBitmap == null || stopBitmap.isRecycled()) {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), ResHelper.getBitmapRes(context
					, "srec_vp_stop_base"));
			// The width keeps the aspect ratio at the new height, using integer division. A 40x60
			// bitmap at a 30px target gives 40*30/60 = 20px.
			int w = bmp.getWidth() * dip / bmp.getHeight();
			stopBitmap = Bitmap.createScaledBitmap(bmp, w, dip, true);
		}

		if (playBitmap == null || playBitmap.isRecycled()) {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), ResHelper.getBitmapRes(context
					, "srec_vp_play_base"));
			int w = bmp.getWidth() * dip / bmp.getHeight();
			playBitmap = Bitmap.createScaledBitmap(bmp, w, dip, true);
		}
	}

	private void initTopBar(Context context) {

		topBar = new LinearLayout(context);
		topBar.setId(nextViewId++);

		topBar.setBackgroundColor(0x82000000);
		final int h = ViewHelper.dipToPx(45);
		// -1 is MATCH_PARENT; with no position rules the bar sits at the top left.
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(-1, h);
		addView(topBar, rllp);

		closeButton = new ImageView(context);
		final int w = ViewHelper.dipToPx(39);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(w, h);
		final int bottom = ViewHelper.dipToPx(16);
		final int left = ViewHelper.dipToPx(13);
		final int right = ViewHelper.dipToPx(12);
		final int top = ViewHelper.dipToPx(15);
		// The padding insets the close icon within its 39dp by 45dp box, and FIT_XY stretches the
		// image into the space left.
		closeButton.setPadding(left, top, right, bottom);
		closeButton.setScaleType(ScaleType.FIT_XY);
		closeButton.setImageResource(ResHelper.getBitmapRes(context, "srec_sb_close_base"));
		topBar.addView(closeButton, lllp);

		View vDiv = new View(context);
		vDiv.setId(nextViewId++);
		// A 1px rule whose top margin reuses the 13dp left value, with a 14dp bottom margin.
		lllp = new LinearLayout.LayoutParams(1, -1);
		final int divM = ViewHelper.dipToPx(14);
		lllp.topMargin = left;
		lllp.bottomMargin = divM;
		vDiv.setBackgroundColor(0xff3d3d3d);
		topBar.addView(vDiv, lllp);

		TextView titleView = new TextView(context);
		titleView.setId(nextViewId++);
		lllp = new LinearLayout.LayoutParams(-2, -1);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		final int padding = ViewHelper.dipToPx(11);
		titleView.setPadding(padding, 0, padding, 0);
		titleView.setSingleLine();
		titleView.setText("Video Player");
		titleView.setTextColor(0xffbababa);
		final int textSize = ViewHelper.dipToPx(17);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// Weight 1 makes the title fill the row and pushes the more button to the right end.
		lllp.weight = 1;
		topBar.addView(titleView, lllp);

		moreButton = new ImageView(context);
		// A square the height of the bar, hidden at start.
		lllp = new LinearLayout.LayoutParams(h, h);
		final int mpadding = ViewHelper.dipToPx(6);
		moreButton.setPadding(mpadding, mpadding, mpadding, mpadding);
		moreButton.setScaleType(ScaleType.FIT_XY);
		moreButton.setImageResource(ResHelper.getBitmapRes(context, "srec_offline_preview_more_base"));
		moreButton.setVisibility(View.INVISIBLE);
		topBar.addView(moreButton, lllp);
	}

	private void initBottomBar(Context context) {
		bottomBar = new LinearLayout(context);
		bottomBar.setId(nextViewId++);
		final int h = ViewHelper.dipToPx(41);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(-1, h);
		rllp.addRule(ALIGN_PARENT_BOTTOM);
		// Alpha 0xe6 makes this a mostly opaque white, unlike the dark top bar.
		bottomBar.setBackgroundColor(0xe6ffffff);
		addView(bottomBar, rllp);

		toggleButton = new ImageView(context);
		int innerPadding = ViewHelper.dipToPx(36);
		// The 36dp value is the toggle's width; its height wraps the icon.
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(innerPadding, -2);
		lllp.gravity = Gravity.CENTER_VERTICAL;
		int left = ViewHelper.dipToPx(5);
		int right = ViewHelper.dipToPx(6);
		toggleButton.setPadding(left, 0, right, 0);
		toggleButton.setScaleType(ScaleType.CENTER_INSIDE);
		// Starts with the stop icon, so loadBitmaps must already have run.
		toggleButton.setImageBitmap(stopBitmap);
		bottomBar.addView(toggleButton, lllp);

		currentTime = new TextView(context);
		lllp = new LinearLayout.LayoutParams(-2, -2);
		lllp.gravity = Gravity.CENTER_VERTICAL;
		int dip = ViewHelper.dipToPx(18);
		currentTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip);
		currentTime.setText("00:00");
		currentTime.setTextColor(0xff949494);
		bottomBar.addView(currentTime, lllp);

		progressBar = new SeekBarView(context);
		progressBar.setProgressColor(0xFFbfbfbf);
		progressBar.setSecondaryColor(0x7f5cc488);
		progressBar.setThumbColor(0xff5cc488);
		progressBar.setSecondaryProgress(ViewHelper.dipToPx(5));
		lllp = new LinearLayout.LayoutParams(-2, ViewHelper.dipToPx(16));
		lllp.gravity = Gravity.CENTER_VERTICAL;
		// Weight 1 gives the seek bar the width left between the toggle and the time labels.
		lllp.weight = 1;
		lllp.leftMargin = ViewHelper.dipToPx(8);
		lllp.rightMargin = lllp.leftMargin;
		bottomBar.addView(progressBar, lllp);

		totalTime = new TextView(context);
		lllp = new LinearLayout.LayoutParams(-2, -2);
		lllp.gravity = Gravity.CENTER_VERTICAL;
		lllp.rightMargin = ViewHelper.dipToPx(8);
		totalTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip);
		totalTime.setText("00:00");
		totalTime.setTextColor(0xff949494);
		bottomBar.addView(totalTime, lllp);
	}

	private void initMenu(Context context) {
		VideoMenuClickListener mcl = new VideoMenuClickListener(this);
		menuLayout = new RelativeLayout(context);
		final int padding = ViewHelper.dipToPx(5);
		menuLayout.setPadding(0, padding, padding, 0);
		menuLayout.setOnClickListener(mcl);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(-1, -2);
		// Spans from below the top bar to the bottom and starts hidden; a tap on the backdrop
		// outside a row hides it.
		rllp.addRule(BELOW, topBar.getId());
		rllp.addRule(ALIGN_PARENT_BOTTOM);
		addView(menuLayout, rllp);
		menuLayout.setVisibility(View.INVISIBLE);

		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundColor(0x82000000);
		layout.setOrientation(LinearLayout.VERTICAL);
		rllp = new RelativeLayout.LayoutParams(-2, -2);
		rllp.addRule(ALIGN_PARENT_TOP);
		rllp.addRule(ALIGN_PARENT_RIGHT);
		// The rows hang from the top-right corner, under the more button.
		menuLayout.addView(layout, rllp);

		final int h = ViewHelper.dipToPx(40);
		final int pad = ViewHelper.dipToPx(20);
		// One row per callback key, each followed by a 1px rule. HashMap order is unspecified.
		HashMap<String, EditListener> callbacks = MilaLia.getCallbacks();
		for (Map.Entry<String, EditListener> en : callbacks.entrySet()) {
			TextView tv = new TextView(context);
			tv.setPadding(pad, 0, pad, 0);
			tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, pad);
			tv.setText(en.getKey());
			tv.setTextColor(0xFFFFFFFF);
			tv.setOnClickListener(mcl);
			layout.addView(tv, new LinearLayout.LayoutParams(-2, h));

			View view = new View(context);
			LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(-1, 1);
			view.setBackgroundColor(0xff676767);
			layout.addView(view, lllp);
		}
		// Removes the last rule; the guard skips an empty list, where removeViewAt(-1) would
		// otherwise run.
		if (layout.getChildCount() > 0) {
			layout.removeViewAt(layout.getChildCount() - 1);
		}
	}

	/**
	 * The menu listener reads this on each tap.
	 */
	public void setVideo(RecordedVideo video) {
		this.video = video;
	}

}

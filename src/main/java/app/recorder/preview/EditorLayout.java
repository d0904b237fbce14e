/*
 * Builds the editing overlay entirely in code: a translucent back bar, a time row with a seek bar,
 * an edit row with a text field and share block, and a bottom strip with delete and more buttons.
 * It also adds a centred pause icon and a hidden callback menu. The init steps run in a fixed
 * order because later RelativeLayout rules anchor to ids set earlier. The package's click and
 * editor-action listeners read the video and listener stored here.
 */
package app.recorder.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import milalia.MilaLia;
import milalia.internal.EditListener;
import milalia.internal.RecordedVideo;
import milalia.internal.MilaLiaLog;
import app.ui.ViewHelper;
import app.ui.widget.SeekBarView;
import com.mob.tools.utils.BitmapHelper;
import com.mob.tools.utils.ResHelper;

import java.util.HashMap;
import java.util.Map;

public class EditorLayout extends RelativeLayout {

	/**
	 * Shared by every instance and bumped once per anchored view. The first layout takes 1000 to
	 * 1005 (topBar, time bar, edit bar, footer, delete, more), and a second starts at 1006.
	 */
	private static int nextViewId = 1000;
	/**
	 * Package-visible so EditMenuClickListener can build a RecordInfo from it; null until setVideo
	 * is called.
	 */
	RecordedVideo video;
	/**
	 * Optional; EditorActionListener forwards to it after hiding the keyboard.
	 */
	TextView.OnEditorActionListener editorActionListener;
	public LinearLayout topBar;
	public TextView totalTime;
	public TextView currentTime;
	public SeekBarView progressBar;
	public EditText inputField;
	public LinearLayout shareLayout;
	public TextView deleteButton;
	public TextView moreButton;
	public View pauseIcon;
	public RelativeLayout menuLayout;
	public View divider;
	private LinearLayout bottomBar;
	private View footer;

	public EditorLayout(Context context) {
		super(context);
		initViews(context);
	}

	public EditorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public EditorLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * Order matters because each later step anchors to an earlier view. The time bar aligns to
	 * topBar, and the edit bar sits below topBar. The divider needs the bottomBar and deleteButton
	 * ids, and the menu sits above footer.
	 */
	private void initViews(Context context) {
		initTopBar(context);
		initTimeBar(context);
		initEditBar(context);
		initButtons(context);
		initPauseIcon(context);
		initMenu(context);
	}

	private void initTopBar(Context context) {
		topBar = new LinearLayout(context);
		topBar.setId(nextViewId++);
		// ARGB with alpha 0x82, a semi-transparent black shared by the bars and the menu.
		topBar.setBackgroundColor(0x82000000);
		int v = ViewHelper.dipToPx(17);
		int h = ViewHelper.dipToPx(23);
		topBar.setPadding(h, v, h, 0);
		// -2 is WRAP_CONTENT, so this bar only spans its contents and the time bar takes the rest
		// of the row.
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(-2, -2);
		rllp.addRule(ALIGN_PARENT_LEFT);
		rllp.addRule(ALIGN_PARENT_TOP);
		addView(topBar, rllp);

		View back = new View(context);
		int dip = ViewHelper.dipToPx(21);
		try {
			int resId = ResHelper.getBitmapRes(context, "srec_title_back_base");
			// Scaled to 21dp high keeping its aspect ratio, and the LayoutParams below reuse the
			// scaled size.
			Bitmap bmp = BitmapHelper.scaleBitmapByHeight(context, resId, dip);
			// setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16) {
				back.setBackground(new BitmapDrawable(getResources(), bmp));
			} else {
				back.setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));
			}
			LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
			lllp.gravity = Gravity.CENTER_VERTICAL;
			lllp.rightMargin = ViewHelper.dipToPx(8);
			topBar.addView(back, lllp);
		} catch(Throwable t) {
			MilaLiaLog.getLogger().w(t);
		}

		TextView tv = new TextView(context);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(-2, -2);
		lllp.gravity = Gravity.CENTER_VERTICAL;
		// The same 21dp pixel value sets the text size, so the label matches the icon height.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip);
		tv.setText(ResHelper.getStringRes(context, "srec_back"));
		tv.setTextColor(0xFFFFFFFF);
		topBar.addView(tv, lllp);
	}

	private void initTimeBar(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setId(nextViewId++);
		layout.setBackgroundColor(0x82000000);
		int r = ViewHelper.dipToPx(23);
		int vm = ViewHelper.dipToPx(17);
		// The 17dp top padding equals topBar's, so the time text lines up with the back label.
		layout.setPadding(0, vm, r, 0);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(-2, -2);
		// Top, bottom and left are tied to topBar, so both bars share one row and this one
		// stretches to the right edge.
		rllp.addRule(ALIGN_TOP, topBar.getId());
		rllp.addRule(ALIGN_BOTTOM, topBar.getId());
		rllp.addRule(RIGHT_OF, topBar.getId());
		rllp.addRule(ALIGN_PARENT_RIGHT);
		addView(layout, rllp);

		currentTime = new TextView(context);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(-2, -2);
		lllp.gravity = Gravity.CENTER_VERTICAL;
		int dip = ViewHelper.dipToPx(14);
		currentTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip);
		currentTime.setText("00:00");
		currentTime.setTextColor(0xFFFFFFFF);
		layout.addView(currentTime, lllp);

		progressBar = new SeekBarView(context);
		progressBar.setProgressColor(0xFFbfbfbf);
		progressBar.setSecondaryColor(0xFF2378D5);
		progressBar.setThumbColor(0xFFFFFFFF);
		progressBar.setSecondaryProgress(ViewHelper.dipToPx(3));
		lllp = new LinearLayout.LayoutParams(-2, ViewHelper.dipToPx(16));
		lllp.gravity = Gravity.CENTER_VERTICAL;
		// Weight 1 gives the seek bar all the width left between the two time labels.
		lllp.weight = 1;
		lllp.leftMargin = ViewHelper.dipToPx(8);
		lllp.rightMargin = lllp.leftMargin;
		layout.addView(progressBar, lllp);

		totalTime = new TextView(context);
		lllp = new LinearLayout.LayoutParams(-2, -2);
		lllp.gravity = Gravity.CENTER_VERTICAL;
		totalTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip);
		totalTime.setText("00:00");
		totalTime.setTextColor(0xFFFFFFFF);
		layout.addView(totalTime, lllp);
	}

	private void initEditBar(Context context) {
		bottomBar = new LinearLayout(context);
		bottomBar.setId(nextViewId++);
		bottomBar.setBackgroundColor(0x82000000);
		int h = ViewHelper.dipToPx(42);
		int vt = ViewHelper.dipToPx(14);
		int vb = ViewHelper.dipToPx(8);
		bottomBar.setPadding(h, vt, h, vb);
		// Aligning to both parent edges overrides the -2 width, and the height is fixed at 52dp.
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(-2, ViewHelper.dipToPx(52));
		rllp.addRule(ALIGN_PARENT_LEFT);
		rllp.addRule(ALIGN_PARENT_RIGHT);
		rllp.addRule(BELOW, topBar.getId());
		addView(bottomBar, rllp);

		inputField = new EditText(context);
		inputField.setBackgroundColor(0);
		inputField.setPadding(0, 0, 0, 0);
		inputField.setGravity(Gravity.CENTER_VERTICAL);
		inputField.setTextColor(0xffffffff);
		inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.dipToPx(16));
		inputField.setFocusable(true);
		// TYPE_NULL keeps the soft keyboard from opening on focus, and EditorActionListener
		// restores it after each editor action.
		inputField.setInputType(InputType.TYPE_NULL);
		// Shows a Done action and no full-screen extract editor.
		inputField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(-2, -1);
		lllp.weight = 1;
		lllp.leftMargin = h;
		bottomBar.addView(inputField, lllp);
		inputField.setOnEditorActionListener(new EditorActionListener(this));

		// A 1px grey vertical rule between the field and the share block, inset by vb at the top
		// and bottom.
		View view = new View(context);
		view.setBackgroundColor(0xff676767);
		lllp = new LinearLayout.LayoutParams(ViewHelper.dipToPx(1), -1);
		lllp.gravity = Gravity.CENTER_VERTICAL;
		lllp.bottomMargin = vb;
		lllp.topMargin = vb;
		lllp.leftMargin = ViewHelper.dipToPx(7);
		lllp.rightMargin = lllp.leftMargin;
		bottomBar.addView(view, lllp);

		shareLayout = new LinearLayout(context);
		shareLayout.setOrientation(LinearLayout.VERTICAL);
		lllp = new LinearLayout.LayoutParams(-2, -2);
		lllp.gravity = Gravity.CENTER_VERTICAL;
		bottomBar.addView(shareLayout, lllp);

		view = new View(context);
		int dip = ViewHelper.dipToPx(13);
		// The icon is 13dp high; if loading fails, the share block shows only its title.
		try {
			int resId = ResHelper.getBitmapRes(context, "srec_edit_share_content_base");
			Bitmap bmp = BitmapHelper.scaleBitmapByHeight(context, resId, dip);
			lllp = new LinearLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
			lllp.gravity = Gravity.CENTER_HORIZONTAL;
			if (Build.VERSION.SDK_INT >= 16) {
				view.setBackground(new BitmapDrawable(getResources(), bmp));
			} else {
				view.setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));
			}
			shareLayout.addView(view, lllp);
		} catch(Throwable t) {
			MilaLiaLog.getLogger().w(t);
		}

		TextView shareTv = new TextView(context);
		shareTv.setTextColor(0xFFFFFFFF);
		shareTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.dipToPx(14));
		shareTv.setText(ResHelper.getStringRes(context, "srec_edit_share_title"));
		lllp = new LinearLayout.LayoutParams(-2, -2);
		lllp.gravity = Gravity.CENTER_HORIZONTAL;
		shareLayout.addView(shareTv, lllp);
	}

	private void initButtons(Context context) {
		footer = new View(context);
		footer.setId(nextViewId++);
		footer.setBackgroundColor(0x82000000);
		int layoutHeight = ViewHelper.dipToPx(56);
		// A plain 56dp band pinned to the bottom. The buttons are separate siblings aligned to its
		// edges, so they overlay it.
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(-2, layoutHeight);
		rllp.addRule(ALIGN_PARENT_LEFT);
		rllp.addRule(ALIGN_PARENT_RIGHT);
		rllp.addRule(ALIGN_PARENT_BOTTOM);
		addView(footer, rllp);

		deleteButton = new TextView(context);
		deleteButton.setId(nextViewId++);
		deleteButton.setGravity(Gravity.CENTER);
		int offsetX = ViewHelper.dipToPx(23);
		deleteButton.setPadding(offsetX, 0, offsetX, 0);
		deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.dipToPx(20));
		deleteButton.setText(ResHelper.getStringRes(context, "srec_delete"));
		deleteButton.setTextColor(0xFFFFFFFF);
		rllp = new RelativeLayout.LayoutParams(-2, -2);
		// Aligning to footer's top and bottom makes the button as tall as the band, and
		// Gravity.CENTER centres its text.
		rllp.addRule(ALIGN_TOP, footer.getId());
		rllp.addRule(ALIGN_LEFT, footer.getId());
		rllp.addRule(ALIGN_BOTTOM, footer.getId());
		addView(deleteButton, rllp);

		moreButton = new TextView(context);
		moreButton.setId(nextViewId++);
		moreButton.setGravity(Gravity.CENTER);
		moreButton.setPadding(offsetX, 0, offsetX, 0);
		moreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.dipToPx(20));
		moreButton.setText(ResHelper.getStringRes(context, "srec_more"));
		moreButton.setTextColor(0xFFFFFFFF);
		rllp = new RelativeLayout.LayoutParams(-2, -2);
		rllp.addRule(ALIGN_TOP, footer.getId());
		rllp.addRule(ALIGN_RIGHT, footer.getId());
		rllp.addRule(ALIGN_BOTTOM, footer.getId());
		addView(moreButton, rllp);
		// Hidden at start; nothing in this class shows it.
		moreButton.setVisibility(View.INVISIBLE);
	}

	private void initPauseIcon(Context context) {
		divider = new View(context);
		// -1 is MATCH_PARENT; vertically it fills the gap between the edit bar and the bottom
		// buttons.
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(-1, -2);
		rllp.addRule(BELOW, bottomBar.getId());
		rllp.addRule(ABOVE, deleteButton.getId());
		addView(divider, rllp);

		pauseIcon = new View(context);
		int dip = ViewHelper.dipToPx(99);
		rllp = new RelativeLayout.LayoutParams(dip, dip);
		rllp.addRule(CENTER_IN_PARENT);
		// 99dp square, centred in the whole layout regardless of the bars' sizes.
		pauseIcon.setBackgroundResource(ResHelper.getBitmapRes(context, "srec_pause_video_icon_base"));
		addView(pauseIcon, rllp);
	}

	private void initMenu(Context context) {
		// One listener serves both the backdrop and every row, telling them apart by the clicked
		// view.
		EditMenuClickListener mcl = new EditMenuClickListener(this);
		menuLayout = new RelativeLayout(context);
		int padding = ViewHelper.dipToPx(5);
		menuLayout.setPadding(0, 0, padding, padding);
		menuLayout.setOnClickListener(mcl);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(-1, -2);
		// Spans from the top down to the footer and starts hidden; a tap on the backdrop outside a
		// row hides it again.
		rllp.addRule(ABOVE, footer.getId());
		rllp.addRule(ALIGN_PARENT_TOP);
		addView(menuLayout, rllp);
		menuLayout.setVisibility(View.INVISIBLE);

		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundColor(0x82000000);
		layout.setOrientation(LinearLayout.VERTICAL);
		rllp = new RelativeLayout.LayoutParams(-2, -2);
		rllp.addRule(ALIGN_PARENT_BOTTOM);
		rllp.addRule(ALIGN_PARENT_RIGHT);
		// The item list hugs the bottom-right corner, just above the footer.
		menuLayout.addView(layout, rllp);

		int h = ViewHelper.dipToPx(40);
		padding = ViewHelper.dipToPx(20);
		// One row per registered callback, labelled with its key. HashMap order is unspecified, so
		// row order can differ between runs.
		HashMap<String, EditListener> callbacks = MilaLia.getCallbacks();
		for (Map.Entry<String, EditListener> en : callbacks.entrySet()) {
			TextView tv = new TextView(context);
			tv.setPadding(padding, 0, padding, 0);
			tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Text size reuses the 20dp padding value in pixels.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding);
			tv.setText(en.getKey());
			tv.setTextColor(0xFFFFFFFF);
			tv.setOnClickListener(mcl);
			layout.addView(tv, new LinearLayout.LayoutParams(-2, h));

			View view = new View(context);
			LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(-1, 1);
			view.setBackgroundColor(0xff676767);
			layout.addView(view, lllp);
		}
		// Drops the trailing separator: two callbacks give four children, and index 3 is removed.
		// With no callbacks the guard avoids removeViewAt(-1).
		if (layout.getChildCount() > 0) {
			layout.removeViewAt(layout.getChildCount() - 1);
		}
	}

	/**
	 * The menu listener reads this on every tap, so a later call changes what callbacks receive.
	 */
	public void setVideo(RecordedVideo video) {
		this.video = video;
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
		editorActionListener = l;
	}
}

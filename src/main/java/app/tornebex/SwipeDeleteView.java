/*
 * Builds one list row that slides sideways to uncover a delete button, using a
 * HorizontalScrollView whose single child is wider than the screen. The screen-wide content part
 * shows a thumbnail with a play icon, a title of up to two lines and an upload column. The red
 * delete label sits past the right edge until the row is scrolled. Every view is made in init, and
 * the ones a caller fills in are public fields.
 */
package app.tornebex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.ViewHelper;
import app.ui.widget.CircleProgressView;

import com.mob.tools.utils.ResHelper;

public class SwipeDeleteView extends HorizontalScrollView {

	public ImageView thumbnail;
	public TextView titleText;
	public View actionDivider;
	public TextView uploadText;
	public TextView sizeText;
	public CircleProgressView uploadProgress;
	public TextView deleteText;

	public SwipeDeleteView(Context context) {
		super(context);
		init(context);
	}
	
	public SwipeDeleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public SwipeDeleteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		// scroll view
		setHorizontalScrollBarEnabled(false);
		// No scroll bar and no overscroll glow, so the swipe only moves the row.
		setOverScrollMode(OVER_SCROLL_NEVER);
		
		// root, wider than the screen so the delete button can be scrolled into view
		LinearLayout root = new LinearLayout(context);
		root.setBackgroundColor(0xc0ffffff);
		int width = ResHelper.getScreenWidth(context);
		// For example, a 360px-wide screen at density 2 gives a root of 360 + 140 = 500px. The
		// content takes 360px, the 66dp delete label takes 132px, and the last 8px show the root's
		// background.
		int dw = width + ViewHelper.dipToPx(70);
		int dh = ViewHelper.dipToPx(74);
		FrameLayout.LayoutParams flLp = new FrameLayout.LayoutParams(dw, dh);
		addView(root, flLp);
		
		// content
		LinearLayout content = new LinearLayout(context);
		// Content is exactly one screen wide, so at scroll position 0 it fills the view and no
		// part of the delete label shows.
		dw = width;
		dh = FrameLayout.LayoutParams.MATCH_PARENT;
		LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(dw, dh);
		content.setPadding(ViewHelper.dipToPx(10), 0, ViewHelper.dipToPx(10), 0);
		root.addView(content, llLp);
		
		// thumbnail
		RelativeLayout thumbLay = new RelativeLayout(context);
		dw = ViewHelper.dipToPx(105);
		dh = ViewHelper.dipToPx(62);
		llLp = new LinearLayout.LayoutParams(dw, dh);
		llLp.gravity = Gravity.CENTER_VERTICAL;
		thumbLay.setBackgroundColor(0xffffffff);
		content.addView(thumbLay, llLp);
		
		thumbnail = new ImageView(context);
		RelativeLayout.LayoutParams rlLp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		thumbLay.addView(thumbnail, rlLp);
		
		View playBtn = new View(context);
		dw = ViewHelper.dipToPx(31);
		dh = dw;
		rlLp = new RelativeLayout.LayoutParams(dw, dh);
		rlLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		int resId = ResHelper.getBitmapRes(context, "srec_play_video_icon_base");
		playBtn.setBackgroundResource(resId);
		thumbLay.addView(playBtn, rlLp);
		
		titleText = new TextView(context);
		dw = LinearLayout.LayoutParams.WRAP_CONTENT;
		dh = LinearLayout.LayoutParams.MATCH_PARENT;
		llLp = new LinearLayout.LayoutParams(dw, dh);
		// Weight 1 gives the title whatever width the thumbnail and the upload column leave, and
		// at most two lines are shown.
		llLp.weight = 1;
		titleText.setGravity(Gravity.CENTER_VERTICAL);
		titleText.setPadding(ViewHelper.dipToPx(10), 0, ViewHelper.dipToPx(10), 0);
		titleText.setMaxLines(2);
		titleText.setTextColor(0xff666666);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.dipToPx(16));
		content.addView(titleText, llLp);
		
		RelativeLayout uploadLay = new RelativeLayout(context);
		dw = LinearLayout.LayoutParams.WRAP_CONTENT;
		dh = LinearLayout.LayoutParams.MATCH_PARENT;
		llLp = new LinearLayout.LayoutParams(dw, dh);
		content.addView(uploadLay, llLp);
		
		uploadText = new TextView(context);
		// Ids 1 to 4 serve only the RelativeLayout rules inside uploadLay.
		uploadText.setId(1);
		rlLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		resId = ResHelper.getBitmapRes(context, "srec_local_video_upload_back_base");
		uploadText.setBackgroundResource(resId);
		uploadText.setGravity(Gravity.CENTER);
		// At least four ems wide, so the button keeps its size when the label is short.
		uploadText.setMinEms(4);
		int p = ViewHelper.dipToPx(6);
		uploadText.setPadding(p, p, p, p);
		uploadText.setText(ResHelper.getStringRes(context, "srec_upload"));
		uploadText.setTextColor(0xff326fb2);
		uploadText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.dipToPx(16));
		uploadLay.addView(uploadText, rlLp);
		
		sizeText = new TextView(context);
		sizeText.setId(2);
		rlLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Aligning its left and right edges with the upload label gives the size text the same
		// width, placed below it and held to the column's bottom.
		rlLp.addRule(RelativeLayout.ALIGN_LEFT, uploadText.getId());
		rlLp.addRule(RelativeLayout.ALIGN_RIGHT, uploadText.getId());
		rlLp.addRule(RelativeLayout.BELOW, uploadText.getId());
		rlLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		sizeText.setGravity(Gravity.CENTER);
		sizeText.setText("1 KB");
		sizeText.setTextColor(0xff9f9f9f);
		sizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.dipToPx(13));
		uploadLay.addView(sizeText, rlLp);
		
		uploadProgress = new CircleProgressView(context);
		uploadProgress.setId(3);
		dw = ViewHelper.dipToPx(26);
		dh = dw;
		rlLp = new RelativeLayout.LayoutParams(dw, dh);
		// Centered in the same spot as uploadText; since views added later draw on top,
		// uploadProgress and then actionDivider draw above the upload label where they overlap.
		rlLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		uploadProgress.setMax(100);
		// With max 100, the progress value reads as a percentage; the ring's stroke is 4dp on a
		// 26dp view.
		uploadProgress.setStrokeWidth(ViewHelper.dipToPx(4));
		uploadLay.addView(uploadProgress, rlLp);
		
		actionDivider = new View(context);
		actionDivider.setId(4);
		dw = ViewHelper.dipToPx(8);
		dh = dw;
		rlLp = new RelativeLayout.LayoutParams(dw, dh);
		rlLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		actionDivider.setBackgroundColor(0xff047cff);
		uploadLay.addView(actionDivider, rlLp);
		
		// delete button
		deleteText = new TextView(context);
		dw = ViewHelper.dipToPx(66);
		dh = LinearLayout.LayoutParams.MATCH_PARENT;
		llLp = new LinearLayout.LayoutParams(dw, dh);
		deleteText.setBackgroundColor(0xffff0000);
		deleteText.setGravity(Gravity.CENTER);
		deleteText.setSingleLine();
		deleteText.setText(ResHelper.getStringRes(context, "srec_delete"));
		deleteText.setTextColor(0xffffffff);
		deleteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.dipToPx(18));
		// Added to root, not content, so it sits in the extra 70dp to the right of the screen-wide
		// content.
		root.addView(deleteText, llLp);
	}
	
}

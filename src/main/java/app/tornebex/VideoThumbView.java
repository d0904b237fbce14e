/*
 * Builds a video tile in code from layers stacked in the order they are added. The thumbnail image
 * fills the tile, and a 21dp info bar at the bottom holds a fixed file-size caption, the size
 * value and a date. A tinted overlay and a centered label sit on top. The public fields let a
 * caller set the image and the texts.
 */
package app.tornebex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.ViewHelper;

import com.mob.tools.utils.ResHelper;

public class VideoThumbView extends RelativeLayout {

	public ImageView thumbnail;
	public View overlay;
	public TextView centerLabel;
	public TextView sizeLabel;
	public TextView dateLabel;
	public LinearLayout infoBar;

	public VideoThumbView(Context context) {
		super(context);
		init(context);
	}
	
	public VideoThumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public VideoThumbView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		setBackgroundColor(0x34ffffff);
		
		thumbnail = new ImageView(context);
		RelativeLayout.LayoutParams rlLp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(thumbnail, rlLp);
		
		// The translucent bar lies over the thumbnail's bottom edge rather than below it, since
		// both are children of this RelativeLayout.
		infoBar = new LinearLayout(context);
		infoBar.setBackgroundColor(0x7f000000);
		int p = ViewHelper.dipToPx(4);
		infoBar.setPadding(p, 0, p, 0);
		rlLp =  new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ViewHelper.dipToPx(21));
		rlLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(infoBar, rlLp);
		
		TextView temp = new TextView(context);
		temp.setSingleLine();
		temp.setTextColor(0xffffffff);
		// cx of 12dp is shared by the three bar texts, then reset to 16dp for the center label.
		int cx = ViewHelper.dipToPx(12);
		temp.setTextSize(TypedValue.COMPLEX_UNIT_PX, cx);
		temp.setText(ResHelper.getStringRes(context, "srec_file_size"));
		LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llLp.gravity = Gravity.CENTER_VERTICAL;
		infoBar.addView(temp, llLp);
		
		sizeLabel = new TextView(context);
		sizeLabel.setSingleLine();
		sizeLabel.setTextColor(0xffffffff);
		sizeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, cx);
		llLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llLp.gravity = Gravity.CENTER_VERTICAL;
		// Weight 1 lets the size label take the bar's spare width, which pushes dateLabel to the
		// right end.
		llLp.weight = 1;
		infoBar.addView(sizeLabel, llLp);
		
		dateLabel = new TextView(context);
		dateLabel.setSingleLine();
		dateLabel.setTextColor(0xffffffff);
		dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, cx);
		llLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llLp.gravity = Gravity.CENTER_VERTICAL;
		infoBar.addView(dateLabel, llLp);
		
		// Added after the info bar, so the overlay, and then centerLabel, draw above both the
		// thumbnail and the bar.
		overlay = new View(context);
		rlLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		overlay.setBackgroundColor(0x992378d5);
		addView(overlay);
		
		centerLabel = new TextView(context);
		centerLabel.setSingleLine();
		centerLabel.setTextColor(0xffffffff);
		cx = ViewHelper.dipToPx(16);
		centerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, cx);
		rlLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centered over the whole tile, above the overlay, and kept to one line.
		rlLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(centerLabel, rlLp);
	}
	
}

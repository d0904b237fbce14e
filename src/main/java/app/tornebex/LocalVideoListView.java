/*
 * Builds, entirely in code, a screen with a 47dp title bar carrying a back action, a 1dp divider
 * and a list. It also holds a hidden dialog layer with a multi-line text field and cancel and
 * confirm buttons. Every child is created in init, which all three constructors call, and the
 * widgets a caller needs are exposed as public fields. The dialog layer is added last, so when it
 * is made visible it draws over the list and receives touches first. It starts GONE, and the
 * caller decides when to show it.
 */
package app.tornebex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import milalia.internal.MilaLiaLog;
import app.ui.ViewHelper;

import com.mob.tools.utils.BitmapHelper;
import com.mob.tools.utils.ResHelper;

public class LocalVideoListView extends RelativeLayout {

	public LinearLayout actionRow;
	public ListView listView;
	public TextView titleView;
	public TextView cancelButton;
	public TextView confirmButton;
	public EditText titleEditText;
	public RelativeLayout dialogOverlay;
	
	public LocalVideoListView(Context context) {
		super(context);
		init(context);
	}
	
	public LocalVideoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public LocalVideoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		LinearLayout lLay = new LinearLayout(context);
		lLay.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams rlLp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(lLay, rlLp);
		
		// title
		RelativeLayout titleLay = new RelativeLayout(context);
		titleLay.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ViewHelper.dipToPxScaled(47, false)));
		lLay.addView(titleLay);
		
		titleView = new TextView(context);
		rlLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		titleView.setLayoutParams(rlLp);
		titleView.setBackgroundColor(0xff3d4a4e);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(0xffffffff);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.dipToPxScaled(18, false));
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleLay.addView(titleView);
		
		// Added after titleView, so the back row draws over the left end of the full-width title.
		// Its WRAP_CONTENT width leaves the rest of the title visible.
		actionRow = new LinearLayout(context);
		rlLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		actionRow.setLayoutParams(rlLp);
		titleLay.addView(actionRow);
		
		View backImg = new View(context);
		// cx is reused below as the back label's text size, so the arrow bitmap and the label come
		// out at the same height.
		int cx = ViewHelper.dipToPxScaled(17, false);
		// If the bitmap resource is missing or scaling fails, the warning is logged and the row
		// shows only the text label.
		try {
			int resid = ResHelper.getBitmapRes(context, "srec_back_arr_blue_base");
			Bitmap bm = BitmapHelper.scaleBitmapByHeight(context, resid, cx);
			LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(bm.getWidth(), bm.getHeight());
			llLp.leftMargin = llLp.rightMargin = ViewHelper.dipToPxScaled(5, false);
			llLp.gravity = Gravity.CENTER_VERTICAL;
			backImg.setLayoutParams(llLp);
			// setBackground exists only from API 16, so older releases need setBackgroundDrawable
			// instead.
			if (Build.VERSION.SDK_INT >= 16) {
				backImg.setBackground(new BitmapDrawable(getResources(), bm));
			} else {
				backImg.setBackgroundDrawable(new BitmapDrawable(getResources(), bm));
			}
			actionRow.addView(backImg, llLp);
		} catch (Throwable t) {
			MilaLiaLog.getLogger().w(t);
		}
		
		TextView backText = new TextView(context);
		// Uses the same background color as the title bar, so the label hides any title text lying
		// underneath it.
		backText.setBackgroundColor(0xff3d4a4e);
		backText.setGravity(Gravity.CENTER);
		backText.setText(ResHelper.getStringRes(context, "srec_back"));
		backText.setTextColor(0xff187deb);
		backText.setTextSize(TypedValue.COMPLEX_UNIT_PX, cx);
		backText.setTypeface(Typeface.DEFAULT_BOLD);
		LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llLp.gravity = Gravity.CENTER_VERTICAL;
		actionRow.addView(backText, llLp);
		
		// divider
		View viewLine = new View(context);
		viewLine.setBackgroundColor(0xffbbbbbb);
		llLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewHelper.dipToPx(1));
		lLay.addView(viewLine, llLp);
		
		// list
		listView = new ListView(context);
		listView.setDivider(new ColorDrawable(0xffd3d3d3));
		listView.setDividerHeight(ViewHelper.dipToPx(1));
		llLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lLay.addView(listView, llLp);
		
		// dialog
		dialogOverlay = new RelativeLayout(context);
		rlLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialogOverlay.setLayoutParams(rlLp);
		dialogOverlay.setBackgroundColor(0x2b000000);
		addView(dialogOverlay);
		// Hidden until the caller shows it; while GONE it takes no space and gets no touches.
		dialogOverlay.setVisibility(GONE);
		
		LinearLayout dialogLay = new LinearLayout(context);
		dialogLay.setOrientation(LinearLayout.VERTICAL);
		// Taps inside the dialog box are consumed here, so they never reach dialogOverlay, whose
		// click handler in LocalVideoPresenter hides the dialog. Only taps on the dim area around
		// the box dismiss it.
		dialogLay.setOnClickListener(new NoOpClickListener(this));
		int resid = ResHelper.getBitmapRes(context, "srec_local_video_title_edit_back_base");
		dialogLay.setBackgroundResource(resid);
		int dw = ViewHelper.dipToPx(280);
		int dh = ViewHelper.dipToPx(211);
		rlLp = new RelativeLayout.LayoutParams(dw, dh);
		rlLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		dialogOverlay.addView(dialogLay, rlLp);
		
		titleEditText = new EditText(context);
		resid = ResHelper.getBitmapRes(context, "srec_local_video_title_edit_et_back_base");
		titleEditText.setBackgroundResource(resid);
		// The 211dp box is spent as 16 top margin + 134 field + 13 bottom margin + 1 divider =
		// 164dp. That leaves about 47dp for the weighted button row, before any padding from the
		// background images.
		dh = ViewHelper.dipToPx(134);
		llLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dh);
		int p = ViewHelper.dipToPx(13);
		llLp.bottomMargin = llLp.rightMargin = llLp.leftMargin = p;
		p = ViewHelper.dipToPx(16);
		llLp.topMargin = p;
		p = ViewHelper.dipToPx(3);
		titleEditText.setPadding(p, p, p, p);
		// Top-left gravity makes typing start at the upper corner of the tall field instead of its
		// vertical middle.
		titleEditText.setGravity(Gravity.LEFT | Gravity.TOP);
		titleEditText.setTextColor(0xff343434);
		dialogLay.addView(titleEditText, llLp);
		
		viewLine = new View(context);
		viewLine.setBackgroundColor(0xff9f9a96);
		dh = ViewHelper.dipToPx(1);
		llLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dh);
		dialogLay.addView(viewLine, llLp);
		
		LinearLayout bottomLay = new LinearLayout(context);
		llLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llLp.weight = 1;
		dialogLay.addView(bottomLay, llLp);
		
		cancelButton = new TextView(context);
		llLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Cancel and confirm both have weight 1 and MATCH_PARENT width, so they split the row
		// equally on either side of the divider.
		llLp.weight = 1;
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setText(ResHelper.getStringRes(context, "srec_cancel"));
		cancelButton.setTextColor(0xff343434);
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.dipToPx(16));
		bottomLay.addView(cancelButton, llLp);
		
		viewLine = new View(context);
		viewLine.setBackgroundColor(0xff9f9a96);
		// dh still holds dipToPx(1) from the horizontal divider, so this vertical line between the
		// buttons is 1dp wide.
		llLp = new LinearLayout.LayoutParams(dh, LayoutParams.MATCH_PARENT);
		bottomLay.addView(viewLine, llLp);
		
		confirmButton = new TextView(context);
		llLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		llLp.weight = 1;
		confirmButton.setGravity(Gravity.CENTER);
		confirmButton.setText(ResHelper.getStringRes(context, "srec_ok"));
		confirmButton.setTextColor(0xff326db9);
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.dipToPx(16));
		bottomLay.addView(confirmButton, llLp);
	}
	
}

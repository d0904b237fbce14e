/*
 * Lays out a header in code: a top-left row with a back arrow and a bold title, and a pause-all
 * label on the right aligned to that row. A MobViewPager fills the space below. The three children
 * are public fields, so a presenter can attach listeners, hide the label and set the pager's
 * adapter.
 */
package app.tornebex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import milalia.internal.MilaLiaLog;
import app.ui.ViewHelper;

import com.mob.tools.gui.MobViewPager;
import com.mob.tools.utils.BitmapHelper;
import com.mob.tools.utils.ResHelper;

public class PickerHeaderView extends RelativeLayout {

	public LinearLayout titleRow;
	public TextView pauseAllText;
	public MobViewPager viewPager;

	public PickerHeaderView(Context context) {
		super(context);
		init(context);
	}
	
	public PickerHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public PickerHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		// row
		titleRow = new LinearLayout(context);
		// Ids let sibling views refer to this row in RelativeLayout rules; pauseAllText uses it
		// for ALIGN_TOP and ALIGN_BOTTOM.
		titleRow.setId(1);
		RelativeLayout.LayoutParams rlLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlLp.topMargin = ViewHelper.dipToPx(28);
		rlLp.leftMargin = ViewHelper.dipToPx(43);
		addView(titleRow, rlLp);
		
		// arrow
		View img = new View(context);
		try {
			int resId = ResHelper.getBitmapRes(context, "srec_title_back_base");
			// The arrow is scaled to the row's 28dp top margin in pixels. That is the same value
			// used for the title's text size, so arrow and text match in height.
			Bitmap bm = BitmapHelper.scaleBitmapByHeight(context, resId, rlLp.topMargin);
			if (Build.VERSION.SDK_INT >= 16) {
				img.setBackground(new BitmapDrawable(getResources(), bm));
			} else {
				img.setBackgroundDrawable(new BitmapDrawable(getResources(), bm));
			}
			LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(bm.getWidth(), bm.getHeight());
			llLp.gravity = Gravity.CENTER_VERTICAL;
			llLp.rightMargin = ViewHelper.dipToPx(10);
			titleRow.addView(img, llLp);
		} catch (Throwable t) {
			MilaLiaLog.getLogger().w(t);
		}
		
		// local video
		TextView localText = new TextView(context);
		LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llLp.gravity = Gravity.CENTER_VERTICAL;
		localText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.dipToPx(28));
		localText.setTypeface(Typeface.DEFAULT_BOLD);
		int strId = ResHelper.getStringRes(context, "srec_local_video");
		localText.setText(strId);
		localText.setTextColor(0xffffffff);
		titleRow.addView(localText, llLp);
		
		// pause all
		pauseAllText = new TextView(context);
		pauseAllText.setId(2);
		rlLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Aligning to the row's top and bottom with centered gravity puts the label on the row's
		// vertical center. The 43dp right margin mirrors the row's left margin.
		rlLp.addRule(ALIGN_TOP, titleRow.getId());
		rlLp.addRule(ALIGN_BOTTOM, titleRow.getId());
		rlLp.rightMargin = ViewHelper.dipToPx(43);
		pauseAllText.setGravity(Gravity.CENTER);
		pauseAllText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.dipToPx(18));
		strId = ResHelper.getStringRes(context, "srec_pause_all");
		pauseAllText.setText(strId);
		pauseAllText.setTextColor(0xffffffff);
		addView(pauseAllText, rlLp);
		
		// viewPager
		viewPager = new MobViewPager(context);
		viewPager.setId(3);
		rlLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Pinned to both the parent's top and bottom, the pager stretches vertically between its
		// 71dp top and 11dp bottom margins despite its WRAP_CONTENT height. The fixed top offset,
		// not a BELOW rule, keeps it under the title row.
		rlLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlLp.topMargin = ViewHelper.dipToPx(71);
		rlLp.leftMargin = ViewHelper.dipToPx(28);
		rlLp.rightMargin = ViewHelper.dipToPx(40);
		rlLp.bottomMargin = ViewHelper.dipToPx(11);
		addView(viewPager, rlLp);
	}
	
}

/*
 * Picks a presenter by orientation: LocalVideoPresenter in portrait and UploadPresenter in
 * landscape. applyOrientation then paints the window background and attaches and sets up that
 * presenter.
 */
package app.tornebex;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;

import app.ui.OrientationActivity;

import com.mob.tools.utils.BitmapHelper;

/**
 * 视频列表
 */
public class PickerActivity extends OrientationActivity {
	
	private PickerPresenter presenter;
	private BitmapDrawable background;
	
	public void setBackgroundImage(BitmapDrawable d) {
		this.background = d;
	}
	
	@Override
	protected void onPortrait() {
		presenter = new LocalVideoPresenter();
	}
	
	@Override
	protected void onLandscape() {
		presenter = new UploadPresenter();
	}
	
	@Override
	public void applyOrientation() {
		super.applyOrientation();
		
		// Falls back to a mixAlpha color when setBackgroundImage was not called before this point.
		if (background == null) {
	        int argb = BitmapHelper.mixAlpha(0x7f000000, 0x00ffffff);
			activity.getWindow().setBackgroundDrawable(new ColorDrawable(argb));
		} else {
			activity.getWindow().setBackgroundDrawable(background);
		}
		
		presenter.attach(this);
		presenter.setup();
	}

}

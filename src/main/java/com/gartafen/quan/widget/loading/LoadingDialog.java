/*
 * Loading dialog that delays its appearance and holds a minimum on-screen time, so brief
 * operations do not flash it. show() and cancel() only post runnables on a Handler bound to the
 * constructing thread's looper; handleShow and handleHide do the real Dialog work, and mDismissed,
 * mPostedShow, mPostedHide and mStartTime carry state between them. A 30-second auto-hide closes
 * it if cancel() never arrives.
 */
package com.gartafen.quan.widget.loading;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gartafen.quan.R;

public class LoadingDialog extends Dialog {
	
	private LoadingView loadingView;
	private TextView textView;
	/**
	 * Milliseconds when the dialog actually appeared, or -1 while it is not on screen; cancel()
	 * uses it to compute the remaining minimum display time.
	 */
	private long mStartTime = -1;
	private boolean mPostedHide = false;
	private boolean mPostedShow = false;
	private boolean mDismissed = false;
	private final Handler handler = new Handler();
	// 自动隐藏加载框的时间
	private static final int AUTO_HIDE_TIME = 30 * 1000;
	// 最短显示时间
	private static final int MIN_SHOW_TIME = 500;
	// 显示前的延迟
	private static final int MIN_DELAY = 500;
	public static final int DIALOG_COLOR = Color.parseColor("#000000");

	private final Runnable mDelayedHide = new Runnable() {
		@Override
		public void run() {
			handleHide();
		}
	};
	private final Runnable mDelayedShow = new Runnable() {
		@Override
		public void run() {
			handleShow();
		}
	};
	private final Runnable mAutoHide = new Runnable() {
		@Override
		public void run() {
			handleHide();
		}
	};

	public LoadingDialog(Context context, String msg) {
		super(context, R.style.dialog_style);
		setContentView(R.layout.layout_dialog_loading);
		setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.alpha = 1.0f;
		getWindow().setAttributes(params);

		if (TextUtils.isEmpty(msg)) {
			msg = "加载中,请稍候...";
		}
		loadingView = findViewById(R.id.loadingView);
		textView = findViewById(R.id.textView);
		textView.setText(msg);
		textView.setTextColor(DIALOG_COLOR);
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Dialog's own cancel, reached from handleHide, lands here and drops the pending
				// auto-hide.
				handler.removeCallbacks(mAutoHide);
			}
		});
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consuming the back key means the user cannot dismiss the dialog; it closes only
				// through cancel() or the auto-hide.
				return keyCode == KeyEvent.KEYCODE_BACK ? true : false;
			}
		});
	}

	public LoadingDialog(Context context) {
		this(context, null);
	}

	@Override
	public void cancel() {
		if (!mDismissed) {
			mDismissed = true;
			handler.removeCallbacks(mDelayedShow);
			mPostedShow = false;
			long diff = System.currentTimeMillis() - mStartTime;
			// Example: shown at t=1000 and cancelled at t=1200 gives diff 200, so the hide runs
			// 300 ms later; if the delayed show never fired, mStartTime is -1 and the hide is
			// posted at once.
			if (diff >= MIN_SHOW_TIME || mStartTime == -1) {
				handler.post(mDelayedHide);
			} else {
				if (!mPostedHide) {
					handler.postDelayed(mDelayedHide, MIN_SHOW_TIME - diff);
					mPostedHide = true;
				}
			}
		}
	}

	public boolean isDismissed() {
		return mDismissed;
	}

	@Override
	public void show() {
		mStartTime = -1;
		mDismissed = false;
		handler.removeCallbacks(mDelayedHide);
		if (!mPostedShow) {
			handler.postDelayed(mDelayedShow, MIN_DELAY);
			mPostedShow = true;
		}
		handler.postDelayed(mAutoHide, AUTO_HIDE_TIME);
	}

	private void handleHide() {
		mPostedHide = false;
		mStartTime = -1;
		loadingView.setVisibility(View.GONE);
		super.cancel();
	}

	private void handleShow() {
		mPostedShow = false;
		// A cancel() during the 500 ms delay sets mDismissed, so the dialog is never displayed.
		if (!mDismissed) {
			mStartTime = System.currentTimeMillis();
			super.show();
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	private void removeCallbacks() {
		handler.removeCallbacks(mDelayedHide);
		handler.removeCallbacks(mDelayedShow);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		removeCallbacks();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks();
	}
}

/*
 * A text view used as a no-network notice: once setToWirelessSettings is called, it shows itself
 * only while NetUtils reports no connection and opens the system settings screen when tapped.
 */
package com.gartafen.quan.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.gartafen.quan.utils.NetUtils;

/**
 * 无网络提示
 */
public class TextHintNetworkView extends AppCompatTextView {
	
	public TextHintNetworkView(Context context) {
		super(context);
	}
	
	public TextHintNetworkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TextHintNetworkView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public void setToWirelessSettings(final Activity activity) {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setAction(android.provider.Settings.ACTION_SETTINGS);
				activity.startActivity(intent);
			}
		});
		
		// Visibility is decided once per call, so the caller must call again to refresh it after
		// connectivity changes.
		if (NetUtils.isConnected()) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
		}
	}
}

/*
 * A plain ProgressBar that only adds the constructor used when it is inflated from a layout.
 */
package com.gartafen.quan.widget.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 加载动画 (旋转进度圈)
 */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * A FrameLayout whose content is clipped to a rounded rectangle with an 8dp radius, using an
 * outline provider plus outline clipping.
 */
package com.gartafen.quan.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import org.xutils.common.util.DensityUtil;

/**
 * 圆角布局：子视图按 8dp 圆角裁剪
 */
public class RoundLayout extends FrameLayout {

    public RoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final int radius = DensityUtil.dip2px(8);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The rectangle uses the view's width and height at the moment the outline is
                // requested, so it covers the whole current bounds.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without this the outline would only shape shadows; enabling clipping is what trims the
        // children at the corners.
        setClipToOutline(true);
    }
}

/*
 * A vertical index bar that draws 28 labels ("当前", "热门", then A to Z) in equal-height slots. A
 * touch maps its y position to a slot. When the slot changes, the label is highlighted, the
 * optional hint TextView is made visible and the listener gets the label. Lifting or cancelling
 * the touch clears the highlight and hides the hint.
 */
package com.gartafen.quan.widget.addrpick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gartafen.quan.R;

import org.xutils.common.util.DensityUtil;

/**
 * 城市列表旁的字母条：“当前”、“热门”与 A-Z 自上而下均分高度，手指所在的字母经 OnSlidingListener 报告，
 * 触摸时显示提示文字 (setTextView)
 */
public class LetterView extends View {

    private static final String[] LETTERS = {"当前", "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSlidingListener listener;
    private TextView textView;
    /**
     * Index of the highlighted slot; -1 means none.
     */
    private int choose = -1;

    public LetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DensityUtil.dip2px(10));
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnSlidingListener(OnSlidingListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(ContextCompat.getColor(getContext(), i == choose ? R.color.btn_confirm : R.color.text_color));
            // The baseline sits 70% of the way down each slot so the text looks roughly centred.
            // For example, a height of 560 gives slots of 20, and "A" (index 2) gets a baseline at
            // 20 × 2.7 = 54.
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 0.7f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textView != null) textView.setVisibility(GONE);
        } else {
            // Maps y to a slot. For example, a height of 560 and y = 45 gives 45 / 560 × 28 =
            // 2.25, which truncates to 2, "A".
            int idx = (int) (event.getY() / getHeight() * LETTERS.length);
            // A finger dragged above or below the view gives y values outside it, so the index is
            // clamped to 0 through 27.
            idx = Math.max(0, Math.min(LETTERS.length - 1, idx));
            // The listener is called only when the slot changes, not on every move event.
            if (idx != choose) {
                choose = idx;
                if (textView != null) textView.setVisibility(VISIBLE);
                if (listener != null) listener.onSliding(LETTERS[idx]);
            }
        }
        invalidate();
        // Returning true consumes the down event, so the later move and up events are delivered
        // here.
        return true;
    }

    public interface OnSlidingListener {
        void onSliding(String letter);
    }
}

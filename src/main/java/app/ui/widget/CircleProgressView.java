/*
 * Draws a circular progress ring into an offscreen bitmap and then copies that bitmap to the
 * screen; the bitmap is recreated only when the view size changes. Setters clamp their values and
 * invalidate only on a change. They use postInvalidate, so they can be called off the UI thread.
 */
package app.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    private int progress;
    private int max;
    private int strokeWidth;
    private Bitmap buffer;

    public CircleProgressView(Context context) {
        super(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void drawRing(int w, int h, Canvas c) {
        Paint p = new Paint();
        p.setAntiAlias(true);

        // Whole circleRing
        p.setColor(0xFFFFFFFF);
        c.drawArc(new RectF(0, 0, w, h), 0, 360, true, p);

        // Transparent area
        Xfermode old = p.getXfermode();
        // SRC_OUT with a transparent colour clears everything this arc covers, leaving only a
        // 1-pixel white outline of the first disc.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        p.setColor(0x00000000);
        c.drawArc(new RectF(1, 1, w - 1, h - 1), 0, 360, true, p);

        // Progress area
        p.setXfermode(old);
        // Integer division: angle steps in whole degrees. No progress shows while max is still 0.
        float angle = max == 0 ? 0 : progress * 360 / max;
        p.setColor(0xFF047CFF);
        // The sweep starts at 270 degrees, the top, and runs clockwise. E.g. progress 25 of max
        // 100 gives 25*360/100 = 90.
        c.drawArc(new RectF(0, 0, w, h), 270, angle, true, p);

        // Inner ring
        p.setColor(0xFFFFFFFF);
        // A white disc inset by the stroke width covers the pie's centre, leaving a ring sw pixels
        // thick. Width 0 is drawn as 1, and sw is capped at half the smaller side: a 40x40 view
        // with width 30 gets 20, so the inner disc is empty.
        int sw = strokeWidth == 0? 1 : strokeWidth;
        if (sw > w / 2 || sw > h / 2) {
            sw = Math.min(w/2, h/2);
        }
        c.drawArc(new RectF(sw, sw, w - sw, h - sw), 0, 360, true, p);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
            buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        Canvas c = new Canvas(buffer);
        drawRing(w, h, c);
        canvas.drawBitmap(buffer, 0, 0, new Paint());
    }

    /**
     * A negative max becomes 0, and a smaller max lowers progress to fit.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            max = 0;
        }
        if (max != this.max) {
            this.max = max;
            if (progress > max) {
                progress = max;
            }

            postInvalidate();
        }
    }

    /**
     * Clamped to 0..max, so calls made before setMax leave progress at 0.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        if (progress != this.progress) {
            this.progress = progress;
            postInvalidate();
        }
    }

    public synchronized void setStrokeWidth(int width) {
        if (width <= 0) {
            width = 0;
        }
        if (strokeWidth != width) {
            strokeWidth = width;
            postInvalidate();
        }
    }

}

/*
 * Draws a horizontal seek bar: a rounded track, a filled part for progress and a round thumb, all
 * sized from the view height. Touches map x linearly onto 0..max. The listener gets
 * onProgressChanged with fromUser true from touches and false from setProgress, and drag start and
 * stop bracket a run of move events. onDraw uses secondaryProgress as the track's thickness in
 * pixels.
 */
package app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SeekBarView extends View implements SeekBarView2 {

    private int progressColor;
    private int secondaryColor;
    private int thumbColor;
    private int progress;
    private int secondaryProgress;
    private int max;
    private boolean dragging;
    private SeekListener listener;

    public SeekBarView(Context context) {
        super(context);
    }

    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each stored change passes through here so the listener hears it; callers clamp the value and
     * skip unchanged values first.
     */
    private void setProgressInternal(int progress, boolean fromUser) {
        this.progress = progress;
        if (listener != null) {
            listener.onProgressChanged(this, this.progress, fromUser);
        }
    }

    /**
     * Keeps the thickness in 1..h: with h 30, 0 becomes 1 and 50 becomes 30.
     */
    private void clampSecondary(int h) {
        if (secondaryProgress <= 0) {
            secondaryProgress = 1;
        }
        if (secondaryProgress > h) {
            secondaryProgress = h;
        }
    }

    private void updateProgressFromTouch(int p) {
        if (p < 0) {
            p = 0;
        }
        if (p > max) {
            p = max;
        }
        if (p != progress) {
            setProgressInternal(p, true);
            postInvalidate();
        }
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * Shrinking max lowers progress directly, so no onProgressChanged is sent for that change.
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

    public void setProgressListener(SeekListener l) {
        listener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        clampSecondary(h);

        Paint p = new Paint();
        p.setAntiAlias(true);

        p.setColor(progressColor);
        // Centres the track vertically: h 30 and thickness 6 give y 12, a rect from 12 to 18, and
        // corner radius 3 for round ends.
        float y = (h - secondaryProgress) / 2f;
        RectF rect = new RectF(0, y, w, y + secondaryProgress);
        float roundPadding = secondaryProgress / 2f;
        canvas.drawRoundRect(rect, roundPadding, roundPadding, p);

        // With max 0 only the bare track is drawn, which also keeps the divisions below from
        // dividing by zero.
        if (max > 0) {
            p.setColor(secondaryColor);
            float secondaryWidth = w * (float) progress / max;
            rect = new RectF(0, y, secondaryWidth, y + secondaryProgress);
            canvas.drawRoundRect(rect, roundPadding, roundPadding, p);

            p.setColor(thumbColor);
            float radius = h / 2f;
            // The thumb's centre runs from radius to w - radius so the thumb stays inside the
            // view. E.g. w 200, h 20 and progress 50 of 100 give 10 + 180*0.5 = 100.
            float left = radius + (w - h) * (float) progress / max;
            rect = new RectF(left - radius, 0, left + radius, h);
            canvas.drawArc(rect, 0, 360, true, p);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down only sets progress and returns true, so the view gets the events that follow. The
        // first move starts a drag, and up or cancel ends it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // E.g. x 150 on a 300-pixel view with max 1000 gives 500.
                updateProgressFromTouch((int) (event.getX() * max / getWidth()));
                return true;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    dragging = false;
                    if (listener != null) {
                        listener.onDragStop(this);
                    }
                }
            } break;

            case MotionEvent.ACTION_MOVE: {
                if (!dragging) {
                    dragging = true;
                    if (listener != null) {
                        listener.onDragStart(this);
                    }
                }

                updateProgressFromTouch((int) (event.getX() * max / getWidth()));
            } break;
        }
        return super.onTouchEvent(event);
    }

    public int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        if (progress != this.progress) {
            setProgressInternal(progress, false);
            postInvalidate();
        }
    }

    public synchronized void setSecondaryProgress(int progress) {
        // Not clamped here; onDraw clamps it to the view height on each pass.
        this.secondaryProgress = progress;
        postInvalidate();
    }

    public synchronized void setSecondaryColor(int color) {
        this.secondaryColor = color;
        postInvalidate();
    }

    public synchronized void setProgressColor(int color) {
        this.progressColor = color;
        postInvalidate();
    }

    public synchronized void setThumbColor(int color) {
        this.thumbColor = color;
        postInvalidate();
    }

}

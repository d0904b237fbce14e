/*
 * Builds a progress spinner with a white, centred text label laid over it. The alignment rules and
 * ViewHelper.setDialogMessage find these views by the fixed ids 1 and 2.
 */
package app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.ViewHelper;

public class LoadingLayout extends RelativeLayout {

    public ProgressBar progressBar;
    public TextView textView;

    public LoadingLayout(Context context) {
        super(context);
        initViews(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        progressBar = new ProgressBar(context);
        progressBar.setId(1);
        // One value sizes both paddings and the text, e.g. 18 pixels in portrait on a
        // 720-pixel-wide screen.
        int ltrb = ViewHelper.dipToPx(10);
        progressBar.setPadding(ltrb, ltrb, ltrb, ltrb);
        addView(progressBar);

        textView = new TextView(context);
        textView.setId(2);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Aligning all four edges with the spinner gives the label the spinner's bounds, so centre
        // gravity puts the text in the spinner's middle.
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, progressBar.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, progressBar.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, progressBar.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, progressBar.getId());
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(ltrb, ltrb, ltrb, ltrb);
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ltrb);
        addView(textView, layoutParams);
    }

}

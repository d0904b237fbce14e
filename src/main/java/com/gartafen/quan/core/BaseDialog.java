/*
 * Wraps an AlertDialog whose window content comes from the subclass's @ContentView layout. The
 * constructor asks the subclass for its gravity and picks a style: left, bottom, or the default
 * for every other gravity. The layout, gravity, size, injection and initViewData are applied only
 * on the first show(), after the dialog is showing. Later shows just redisplay the same window,
 * and cancel hides it.
 */
package com.gartafen.quan.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.gartafen.quan.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

public abstract class BaseDialog {

    protected Context context;
    private Dialog dialog;
    private int gravity;
    private boolean isFirst = true;

    public BaseDialog(Context context) {
        this.context = context;

        // dialogGravity and isCanceledOnTouchOutside are called from this constructor, before a
        // subclass's own fields are set, so their results must not depend on those fields.
        gravity = dialogGravity();
        if (gravity == Gravity.LEFT) {
            create(context, R.style.dialog_left_style);
        } else if (gravity == Gravity.BOTTOM) {
            create(context, R.style.dialog_bottom_style);
        } else {
            create(context, R.style.dialog_style);
        }
    }

    private void create(Context context, int resIdStyle) {
        dialog = new AlertDialog.Builder(context, resIdStyle).create();
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
    }

    /**
     * Runs after dialog.show(), so the AlertDialog's window is live when its content is replaced.
     * Side gravities fill the height, top and bottom fill the width, and any other gravity keeps
     * the window's own size.
     */
    private void onFirstShow() {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(getContentViewId());
            window.setGravity(gravity);
            if (gravity == Gravity.LEFT || gravity == Gravity.RIGHT) {
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (gravity == Gravity.BOTTOM || gravity == Gravity.TOP) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            View rootView = window.getDecorView();
            rootView.setBackgroundColor(Color.TRANSPARENT);
            x.view().inject(this, rootView);
            // xUtils keeps the click handler weakly: the shown window holds this dialog so its buttons still answer
            rootView.setTag(this);
            initViewData();
        }
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
            // The flag makes the content setup and initViewData run only once per dialog object.
            if(isFirst){
                isFirst = false;
                onFirstShow();
            }
        }
    }

    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    public void cancel() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    private int getContentViewId() {
        ContentView contentView = getClass().getAnnotation(ContentView.class);
        if (contentView == null) {
            // A subclass without @ContentView fails here on its first show(), not at construction.
            throw new RuntimeException("Dialog not found annotation ContentView.");
        }
        return contentView.value();
    }

    protected abstract int dialogGravity();

    protected abstract void initViewData();
}

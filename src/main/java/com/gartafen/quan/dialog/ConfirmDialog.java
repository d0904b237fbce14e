/*
 * Centered yes/no dialog that is built fluently. Construct it with the message, optionally chain
 * setConfirm, setCancel and setCallBack, then show it. initViewData applies the button labels only
 * when non-empty text was set; otherwise the layout's own labels stay. Each button dismisses the
 * dialog first and then notifies the CallBack, if one is set.
 */
package com.gartafen.quan.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 自定义 Confirm 对话框
 */
@ContentView(R.layout.layout_dialog_confirm)
public class ConfirmDialog extends BaseDialog {

    private String message;
    private String cancelText;
    private String confirmText;
    private CallBack callBack;

    @ViewInject(R.id.btnCancel)
    private Button btnCancel;

    @ViewInject(R.id.btnConfirm)
    private Button btnConfirm;

    @ViewInject(R.id.textMessage)
    private TextView textMessage;

    public ConfirmDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void initViewData() {
        textMessage.setText(message);
        // Null or empty text keeps the layout's default label.
        if (!TextUtils.isEmpty(cancelText)) {
            btnCancel.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            btnConfirm.setText(confirmText);
        }
    }

    @Event(R.id.btnConfirm)
    private void onConfirmClick(View view) {
        // The dialog is gone before the callback runs, so the callback can open another dialog
        // without this one on screen.
        cancel();
        if (callBack != null) callBack.onConfirm();
    }

    @Event(R.id.btnCancel)
    private void onCancelClick(View view) {
        cancel();
        if (callBack != null) callBack.onCancel();
    }

    /**
     * Returns this for chaining. The text is read only in initViewData, so setting it after that
     * has run changes nothing on screen.
     */
    public ConfirmDialog setConfirm(String confirm) {
        this.confirmText = confirm;
        return this;
    }

    public ConfirmDialog setCancel(String cancel) {
        this.cancelText = cancel;
        return this;
    }

    public ConfirmDialog setCallBack(CallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    @Override
    protected int dialogGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        // Outside taps cannot close it, so the user has to pick one of the two buttons.
        return false;
    }

    public interface CallBack {
        void onConfirm();

        void onCancel();
    }
}

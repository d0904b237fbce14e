/*
 * Bottom sheet for picking one of two sex values. The sex field holds the current choice: it is
 * seeded from the constructor and painted by initViewData. The two select handlers change it,
 * repainting both options so only one looks checked, and Finish reports it through CallBack.
 * Finish does not close the dialog; Cancel does, and outside taps are disabled.
 */
package com.gartafen.quan.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseDialog;
import com.gartafen.quan.entity.UserEntity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 性别选择
 */

@ContentView(R.layout.layout_dialog_sex)
public class ChoiceSexDialog extends BaseDialog {

    private int sex = UserEntity.SEX_GG;
    private CallBack callBack;

    @ViewInject(R.id.text_xgg)
    private TextView textXgg;
    @ViewInject(R.id.text_xmm)
    private TextView textXmm;

    public ChoiceSexDialog(Context context, int sex) {
        super(context);
        // Any value other than SEX_GG paints the second option as selected. Yet sex keeps that
        // value until a select handler runs, so Finish would report it unchanged.
        this.sex = sex;
    }

    @Override
    protected int dialogGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected void initViewData() {
        // Uses the same backgrounds as the select handlers, so the opening state looks exactly
        // like the result of a tap.
        if (sex == UserEntity.SEX_GG) {
            textXgg.setBackground(ContextCompat.getDrawable(context, R.drawable.xml_bg_xgg));
            textXmm.setBackground(ContextCompat.getDrawable(context, R.drawable.xml_bg_un_check));
        } else {
            textXgg.setBackground(ContextCompat.getDrawable(context, R.drawable.xml_bg_un_check));
            textXmm.setBackground(ContextCompat.getDrawable(context, R.drawable.xml_bg_xmm));
        }
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Event(R.id.btnCancelSex)
    private void onCancel(View view) {
        cancel();
    }

    @Event(R.id.btnFinish)
    private void onFinish(View view) {
        // Reports the choice without dismissing; the callback owner decides whether to close the
        // dialog.
        if (callBack != null) callBack.sexResult(sex);
    }

    /**
     * Both the button and its label select the option, so either tap has the same effect.
     */
    @Event(value = {R.id.btnChooseXgg, R.id.text_xgg})
    private void selectXgg(View view) {
        textXgg.setBackground(ContextCompat.getDrawable(context, R.drawable.xml_bg_xgg));
        textXmm.setBackground(ContextCompat.getDrawable(context, R.drawable.xml_bg_un_check));
        sex = UserEntity.SEX_GG;
    }

    @Event(value = {R.id.btnChooseXmm, R.id.text_xmm})
    private void selectXmm(View view) {
        textXgg.setBackground(ContextCompat.getDrawable(context, R.drawable.xml_bg_un_check));
        textXmm.setBackground(ContextCompat.getDrawable(context, R.drawable.xml_bg_xmm));
        sex = UserEntity.SEX_MM;
    }

    public interface CallBack {
        void sexResult(int sex);
    }
}

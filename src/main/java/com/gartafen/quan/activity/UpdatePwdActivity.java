/*
 * Lets a user change their password using three fields: the old password, the new one and the new
 * one repeated. Each field has an eye icon that appears only while the field holds text. Tapping
 * the icon switches the field between masked and plain display, and the icon's view tag keeps that
 * state. The next button trims the inputs, checks them in order and only then passes them to
 * apiManager.updatePassword. The method tagged 11003 then shows a success tip and closes the
 * screen.
 */
package com.gartafen.quan.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseActivity;
import com.gartafen.quan.core.SwitchCase;
import com.gartafen.quan.utils.TipUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_update_pwd)
public class UpdatePwdActivity extends BaseActivity {

    @ViewInject(R.id.textTitle)
    private TextView textTitle;

    @ViewInject(R.id.imgOldPwdShow)
    private ImageView imgOldPwdShow;

    @ViewInject(R.id.imgPwdShow)
    private ImageView imgPwdShow;

    @ViewInject(R.id.imgPwdAgainShow)
    private ImageView imgPwdShowAgain;

    @ViewInject(R.id.editOldPwd)
    private EditText editOldPwd;

    @ViewInject(R.id.editPwd)
    private EditText editPwd;

    @ViewInject(R.id.editPwdAgain)
    private EditText editPwdAgain;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerHandler();
        initData();
    }

    private void initData() {
        textTitle.setText(R.string.title_update_pwd);
        // The three watchers below share one pattern. After every edit they read the field's
        // length: a length of 0 hides the eye icon with GONE, and typing one character shows it
        // again.
        editOldPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                int len = editOldPwd.getText().toString().length();
                int vis = len > 0 ? View.VISIBLE : View.GONE;
                imgOldPwdShow.setVisibility(vis);
            }
        });

        editPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                int len = editPwd.getText().toString().length();
                int vis = len > 0 ? View.VISIBLE : View.GONE;
                imgPwdShow.setVisibility(vis);
            }
        });

        editPwdAgain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                int len = editPwdAgain.getText().toString().length();
                int vis = len > 0 ? View.VISIBLE : View.GONE;
                imgPwdShowAgain.setVisibility(vis);
            }
        });
    }

    /**
     * A null tag means the field is masked. The first tap shows plain text, switches to the
     * un-show icon and sets the tag to true. The next tap masks the field again and resets the tag
     * to null, so the tag alone carries the state between taps.
     */
    @Event(R.id.imgOldPwdShow)
    private void onClickOldPwdShow(View view) {
        if(view.getTag()==null){
            editOldPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            imgOldPwdShow.setImageResource(R.drawable.ic_pwd_un_show);
            view.setTag(true);
        } else {
            editOldPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imgOldPwdShow.setImageResource(R.drawable.ic_pwd_show);
            view.setTag(null);
        }
    }

    /**
     * Uses the same tag-driven toggle as the old-password icon, for the new password field.
     */
    @Event(R.id.imgPwdShow)
    private void onClickPwdShow(View view) {
        if(view.getTag()==null){
            editPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            imgPwdShow.setImageResource(R.drawable.ic_pwd_un_show);
            view.setTag(true);
        } else {
            editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imgPwdShow.setImageResource(R.drawable.ic_pwd_show);
            view.setTag(null);
        }
    }

    /**
     * Uses the same toggle for the repeated password; the field imgPwdShowAgain is bound to the
     * view id imgPwdAgainShow.
     */
    @Event(R.id.imgPwdAgainShow)
    private void onClickPwdShowAgain(View view) {
        if(view.getTag()==null){
            editPwdAgain.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            imgPwdShowAgain.setImageResource(R.drawable.ic_pwd_un_show);
            view.setTag(true);
        } else {
            editPwdAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imgPwdShowAgain.setImageResource(R.drawable.ic_pwd_show);
            view.setTag(null);
        }
    }

    @Event(R.id.buttonNext)
    private void onClickNext(View view) {
        // Trimming means leading and trailing spaces never count, and a field holding only spaces
        // counts as empty.
        String oldPwd = editOldPwd.getText().toString().trim();
        String pwd = editPwd.getText().toString().trim();
        String pwdAgain = editPwdAgain.getText().toString().trim();
        // The checks stop at the first failure: missing old password, then missing new password,
        // then a mismatch. An empty repeat with a filled new password reaches the mismatch tip,
        // since "abc" does not equal "".
        if(TextUtils.isEmpty(oldPwd)){
            TipUtil.showShort("请输入旧密码.");
        } else
        if(TextUtils.isEmpty(pwd)){
            TipUtil.showShort("请输入新密码.");
        } else
        if(!pwd.equals(pwdAgain)){
            TipUtil.showShort("两次输入的新密码不一致.");
        } else {
            // At this point pwdAgain already equals pwd, yet both are passed.
            apiManager.updatePassword(this, oldPwd, pwd, pwdAgain);
        }
    }

    /**
     * Tagged with code 11003. It shows a success tip and finishes the activity, returning to the
     * screen that opened it.
     */
    @SwitchCase(11003)
    private void setPwdSuccess(){
        TipUtil.showShort("密码修改成功");
        finish();
    }

}

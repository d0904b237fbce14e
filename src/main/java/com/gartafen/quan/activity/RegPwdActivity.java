/*
 * Screen for entering a new password twice, used both after registration and for password
 * recovery, depending on the key_opt extra. Each field's show/hide icon appears only while that
 * field has text, and tapping it switches the field between plain and masked display. The next
 * button checks that neither trimmed field is empty and sends both values to ApiManager, using the
 * recovery call in mode 2. Result code 11004 goes to setPwdSuccess, which returns to MainActivity
 * after a reset or moves on to the profile screen after a password is set.
 */
package com.gartafen.quan.activity;

import android.content.Intent;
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

@ContentView(R.layout.layout_reg_pwd)
public class RegPwdActivity extends BaseActivity {
    @ViewInject(R.id.textTitle)
    private TextView textTitle;
    @ViewInject(R.id.editPwd)
    private EditText editPwd;
    @ViewInject(R.id.editPwdAgain)
    private EditText editPwdAgain;
    @ViewInject(R.id.imgPwdShow)
    private ImageView imgPwdShow;
    @ViewInject(R.id.imgPwdAgainShow)
    private ImageView imgPwdShowAgain;

    // 0:初始化,1:注册;2:找回密码;
    private int opt;
    /**
     * True means the next tap on the icon reveals the text.
     */
    private boolean isPwdShow = true;
    private boolean isPwdAgainShow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before any click can send a request.
        registerHandler();
        // A missing extra gives mode 0, which takes the setPwd path with the register flag set to
        // false.
        opt = getParam("key_opt", Integer.valueOf(0)).intValue();
        initData();
    }

    private void initData(){
        textTitle.setText(R.string.title_register);

        editPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than s; both hold the same text at this point.
                int len = editPwd.getText().toString().length();
                int visible = len > 0 ? View.VISIBLE : View.GONE;
                imgPwdShow.setVisibility(visible);
            }
        });

        editPwdAgain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = editPwdAgain.getText().toString().length();
                int visible = len > 0 ? View.VISIBLE : View.GONE;
                imgPwdShowAgain.setVisibility(visible);
            }
        });
    }

    @Event(R.id.imgPwdShow)
    private void onClickPwdShow(View view) {
        if(isPwdShow){
            // HideReturnsTransformationMethod shows the characters, and the icon switches to the
            // un-show image so the next tap offers masking again.
            editPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            imgPwdShow.setImageResource(R.drawable.ic_pwd_un_show);
        }else{
            editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imgPwdShow.setImageResource(R.drawable.ic_pwd_show);
        }
        isPwdShow = !isPwdShow;
    }

    @Event(R.id.imgPwdAgainShow)
    private void onClickPwdShowAgain(View view) {
        if(isPwdAgainShow){
            editPwdAgain.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            imgPwdShowAgain.setImageResource(R.drawable.ic_pwd_un_show);
        }else{
            editPwdAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imgPwdShowAgain.setImageResource(R.drawable.ic_pwd_show);
        }
        isPwdAgainShow = !isPwdAgainShow;
    }

    @Event(R.id.btnNext)
    private void onClickNext(View view) {
        // Trimmed, so a password made only of spaces counts as empty and is rejected.
        String textPwd = editPwd.getText().toString().trim();
        String textPwdAgain = editPwdAgain.getText().toString().trim();

        if(TextUtils.isEmpty(textPwd)){
            TipUtil.showShort("请输入要设置的密码.");
        }else if(TextUtils.isEmpty(textPwdAgain)){
            TipUtil.showShort("请再次输入要设置的密码.");
        }else {
            if(opt == 2){
                apiManager.setPwdForgotPwd(this, textPwd, textPwdAgain);
            }else{
                // opt == 1 is passed as the flag, so modes 0 and 1 share this call and differ only
                // in that flag.
                apiManager.setPwd(this, textPwd, textPwdAgain, opt == 1);
            }
        }
    }

    @SwitchCase(11004)
    private void setPwdSuccess(){
        // After a recovery this clears back to an existing MainActivity and finishes this screen.
        // In the other modes this screen stays on the stack below UpdateUserInfoActivity.
        if(opt == 2){
            TipUtil.showShort("密码重置成功");
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else{
            TipUtil.showShort("密码设置成功");
            Intent intent = new Intent(this, UpdateUserInfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}

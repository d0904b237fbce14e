/*
 * Phone-number step of registration and password recovery: the user enters an 11-digit number,
 * requests a verification code and submits it. A successful send (result 11002) starts a 60-second
 * countdown on a pool thread, which swaps the send icon for a countdown label and back again. A
 * successful check (result 11005) opens RegPwdActivity with the same key_opt mode. Mode 2 uses the
 * recovery API calls, and the other modes use the registration ones.
 */
package com.gartafen.quan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseActivity;
import com.gartafen.quan.core.SwitchCase;
import com.gartafen.quan.utils.ThreadPool;
import com.gartafen.quan.utils.TipUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_register)
public class RegisterActivity extends BaseActivity {
    @ViewInject(R.id.textTitle)
    private TextView textTitle;
    @ViewInject(R.id.editAccount)
    private EditText editAccount;
    @ViewInject(R.id.editVCode)
    private EditText editVCode;
    @ViewInject(R.id.imgSendVCode)
    private ImageView imgSendVCode;
    @ViewInject(R.id.textSendVcode)
    private TextView textSendVcode;
    @ViewInject(R.id.imgDel)
    private ImageView imgDel;

    // 0:初始化,1:注册;2:找回密码;
    private int opt;
    /**
     * Seconds left on the resend countdown. It is written by the countdown thread, read on the UI
     * thread, and is 0 or less when no countdown runs.
     */
    private volatile int time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerHandler();
        opt = getParam("key_opt", Integer.valueOf(0)).intValue();
        initData();
    }

    private void initData(){
        textTitle.setText(R.string.title_register);

        editAccount.addTextChangedListener(new TextWatcher() {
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
                int len = editAccount.getText().toString().length();
                int visible = len > 0 ? View.VISIBLE : View.GONE;
                imgDel.setVisibility(visible);
            }
        });
    }

    @Event(R.id.imgDel)
    private void onClickDelAccount(View view) {
        editAccount.setText("");
    }

    @Event(R.id.imgSendVCode)
    private void onClickSendVCode(View view) {
        String mobile = editAccount.getText().toString();

        // Accepts exactly 11 digits only: 12345 fails the length check, and letters fail
        // isDigitsOnly.
        if(!TextUtils.isEmpty(mobile) && TextUtils.isDigitsOnly(mobile) && mobile.length() == 11) {
            if(opt == 2){
                apiManager.sendVCode_forgotpwd(this, mobile);
            }else{
                // opt == 1 becomes the flag, so modes 0 and 1 differ only in that flag.
                apiManager.sendVCode_reg(this, mobile, opt == 1);
            }
        }else{
            TipUtil.showShort("请输入正确的手机号.");
        }
    }

    @Event(R.id.btnNext)
    private void onClickNext(View view) {
        String mobile = editAccount.getText().toString();

        if(!TextUtils.isEmpty(mobile) && TextUtils.isDigitsOnly(mobile) && mobile.length() == 11) {
            String vcode = editVCode.getText().toString();
            if(TextUtils.isEmpty(vcode)){
                TipUtil.showShort("请输入验证码.");
            }else{
                // The code is sent untrimmed, and the number must pass the same 11-digit test used
                // for sending.
                apiManager.checkVCode(this, mobile, vcode);
            }
        }else{
            TipUtil.showShort("请输入正确的手机号.");
        }
    }

    /**
     * Being synchronized around the time check means two quick success results start only one
     * countdown; a result that arrives while time is above 0 does nothing.
     */
    private synchronized void sendVCodeSuccess() {
        /**
         * 初始化time
         */
        if (time <= 0) {
            TipUtil.showLong("验证码已发送至您的手机");
            time = 60;
            imgSendVCode.setVisibility(View.GONE);
            textSendVcode.setVisibility(View.VISIBLE);
            // The image is swapped to the resend icon while it is hidden, so it reads as "resend"
            // when the countdown ends.
            imgSendVCode.setImageResource(R.drawable.ic_send_vcode_again);

            // 开始异步处理
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // 倒数到0时停止线程, 不再等下一秒, 重发的倒计时只由新线程来数
                    while (time >= 0) {
                        // The pre-decrement shows 59 at once after the start at 60, then one less
                        // each second. At 0 the label hides and the icon returns, about 59 seconds
                        // after the start.
                        int left = --time;
                        // 设置文本内容
                        updateTime(left);
                        if (left <= 0) {
                            break;
                        }
                        ThreadPool.sleep(1000);
                    }
                }
            });
        }
    }

    private void updateTime(final int time) {
        // The countdown thread cannot touch views, so each update is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (time <= 0) {
                    textSendVcode.setVisibility(View.GONE);
                    imgSendVCode.setVisibility(View.VISIBLE);
                } else {
                    textSendVcode.setText(getString(R.string.v_code_resend, time));
                }
            }
        });
    }

    @SwitchCase(11002)
    private void onSendVCode(){
        sendVCodeSuccess();
    }

    @SwitchCase(11005)
    private void onCheckVCodeSuccess(){
        // Passes the mode on so the password screen picks the matching API. This screen is not
        // finished, so going back returns to it.
        Intent intent = new Intent(this, RegPwdActivity.class);
        intent.putExtra("key_opt", opt);
        startActivity(intent);
    }

}

/*
 * Logs the user in either with an 11-digit phone number and password or through QQ, WeChat or Sina
 * Weibo authorization via UMShareAPI. Both ways end in apiManager.loginApp. Its outcome comes back
 * as handler message 11001, whose handler opens the main or web screen for accounts with a bound
 * phone and the registration screen otherwise. onActivityResult forwards to UMShareAPI so that the
 * third-party callbacks in this class can be reached.
 */
package com.gartafen.quan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartafen.quan.AppConfig;
import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseActivity;
import com.gartafen.quan.core.SwitchCase;
import com.gartafen.quan.utils.TipUtil;
import com.nl.lib.core.NlStat;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_login)
public class LoginActivity extends BaseActivity implements UMAuthListener {
    @ViewInject(R.id.textTitle)
    private TextView textTitle;
    @ViewInject(R.id.editPhone)
    private EditText editPhone;
    @ViewInject(R.id.imgClear)
    private View imgClear;
    @ViewInject(R.id.editPassword)
    private EditText editPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerHandler();
        textTitle.setText(R.string.title_login);

        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the phone field has text.
                if (s.length() > 0) {
                    imgClear.setVisibility(View.VISIBLE);
                } else {
                    imgClear.setVisibility(View.GONE);
                }
            }
        });
    }

    @Event(R.id.imgClear)
    private void onClearPhoneClick(View view) {
        editPhone.setText(null);
    }

    @Event(R.id.btnLogin)
    private void onBtnLoginClick(View view) {
        String mobile = editPhone.getText().toString();
        // Rejects empty, non-digit and wrong-length input: 12345678901 passes, while a 10-digit
        // entry or 123-4567-8901 fails.
        if (TextUtils.isEmpty(mobile) || !TextUtils.isDigitsOnly(mobile) || mobile.length() != 11) {
            TipUtil.showShort("请输入正确的手机号.");
            return;
        }
        String password = editPassword.getText().toString();
        // The password is only checked for being non-empty before both values go to loginApp.
        if (TextUtils.isEmpty(password)) {
            TipUtil.showShort("请输入密码.");
        } else {
            apiManager.loginApp(this, mobile, password);
        }
    }

    @Event(R.id.textForget)
    private void onForgetPwdClick(View view) {
        //忘记密码
        Intent intent = new Intent(this, RegisterActivity.class);
        // setFlags replaces any existing flags; key_opt 2 selects the forgotten-password flow,
        // while the bind flow below passes 1.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("key_opt", 2);
        startActivity(intent);
    }

    @Event(R.id.textRegister)
    private void onRegisterClick(View view) {
        toActivity(RegisterActivity.class);
    }

    @Event(R.id.btnQqLogin)
    private void onBtnQqLogin(View view) {
        // Each platform button starts authorization for its SHARE_MEDIA and reports back to this
        // activity's UMAuthListener methods.
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, this);
    }

    @Event(R.id.btnWxLogin)
    private void onBtnWxLogin(View view) {
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, this);
    }

    @Event(R.id.btnWbLogin)
    private void onBtnWbLogin(View view) {
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.SINA, this);
    }

    /**
     * Runs for message 11001. True sends the user, with a statistics event, to WebActivity when
     * AppConfig.isWebLogin is set or to MainActivity otherwise, clearing activities above it.
     * False opens RegisterActivity with key_opt 1 to bind a phone. This screen finishes in both
     * cases.
     */
    @SwitchCase(11001)
    private void onLoginSuccess(boolean isBindPhone) {
        //绑定过手机号的跳主页,否则去绑定手机号
        if (isBindPhone) {
            NlStat.stat(this, NlStat.REGISTER_CODE);
            TipUtil.showLong("登录成功");
            //是否为Web模式
            Intent intent = new Intent(this, AppConfig.isWebLogin ? WebActivity.class : MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("key_opt", 1);
            startActivity(intent);
            TipUtil.showLong("登录成功，请绑定手机号");
        }
        finish();
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        String provider = share_media.toString();
        // Reads the platform's profile map; any key it lacks yields null.
        String openid = map.get("openid");
        String unionid = map.get("unionid");
        String accessToken = map.get("accessToken");
        String refreshToken = map.get("refreshToken");
        String gender = map.get("gender");
        String portrait = map.get("iconurl");
        String name = map.get("name");

        // Where openid or unionid is empty, the platform's uid is used in its place, so both may
        // carry the same value.
        if (TextUtils.isEmpty(openid)) {
            openid = map.get("uid");
        }
        if (TextUtils.isEmpty(unionid)) {
            unionid = map.get("uid");
        }
        // unionid is passed before openid, along with the platform name from
        // SHARE_MEDIA.toString().
        apiManager.loginApp(this, unionid, openid, accessToken, refreshToken, provider, gender, portrait, name);
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        // An error whose message contains 2008 is shown as the app not being installed; one with
        // no message is a plain failure.
        if (String.valueOf(throwable.getMessage()).contains("2008")) {
            TipUtil.showShort("授权失败,没有安装该应用");
        } else {
            TipUtil.showShort("授权失败");
        }
        // The platform name and the throwable are logged whatever tip was shown.
        LogUtil.e(share_media.toString() + "平台登录授权失败.", throwable);
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
        TipUtil.showShort("取消授权");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to UMShareAPI so the authorization started above can complete and call
        // back.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}

/*
 * Drives the login, third-party sign-in, registration and password-reset screens end to end under
 * Robolectric, and each test begins from a fresh home screen started in fromHome. Tests type into
 * fields by id, tap with Tap.on, and then use await until a toast, a finishing screen or a started
 * activity shows that the server round trip is done. throughRegister walks through the phone, SMS
 * code and password steps, so registering, binding a phone after a QQ sign-in and resetting a
 * password all reuse it. The tests that set WeChat or QQ platform info through UMShareAPI set it
 * back to null at their end.
 */
package com.gartafen.quan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.gartafen.quan.R;
import com.gartafen.quan.ScreenTest;
import com.gartafen.quan.Tap;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginJobsTest extends ScreenTest {
    private MainActivity home;

    /** Logging in starts from the home screen, which shows the server's error messages. */
    @Before
    public void fromHome() throws Exception {
        home = start(MainActivity.class);
    }

    private LoginActivity login() throws Exception {
        // Asks api to forward from home to the login screen, then takes the screen that home
        // started, so this only works once fromHome has run.
        api.forwardLogin(home);
        return next(home);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Returns the class an intent targets so it can be compared with X.class.getName(); an
     * implicit intent has no component, and this line then throws a NullPointerException.
     */
    private static String screenOf(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Phone, SMS code and password on the register screens, as a user fills them in. */
    private Activity throughRegister(RegisterActivity register, String phone, String password) throws Exception {
        type(register, R.id.editAccount, phone);
        Tap.on(register.findViewById(R.id.imgSendVCode));
        TextView countdown = register.findViewById(R.id.textSendVcode);
        // The countdown text appears only after the code request is answered, so waiting here
        // ensures server.smsCodes holds a code for this phone before the next line reads it.
        await(() -> countdown.isShown() && countdown.getText().toString().endsWith("秒后重新发送"), "code sent");
        type(register, R.id.editVCode, server.smsCodes.get(phone));
        Tap.on(register.findViewById(R.id.btnNext));
        // Code checking is asynchronous; peeking leaves the started activity queued, so
        // next(register) can still take it.
        await(() -> shadowOf(register).peekNextStartedActivity() != null, "code checked");
        RegPwdActivity password2 = next(register);
        type(password2, R.id.editPwd, password);
        type(password2, R.id.editPwdAgain, password);
        Tap.on(password2.findViewById(R.id.btnNext));
        // Only waits for some screen to start and does not consume it, because each caller checks
        // a different destination (profile or home).
        await(() -> shadowOf(password2).peekNextStartedActivity() != null, "password set");
        return password2;
    }

    @Test
    public void phoneLoginShowsTheServersMessageOrGoesHome() throws Exception {
        // register gives the phone of a new account that is logged in; logging out makes the login
        // screen the only way back in.
        String phone = register("secret1");
        api.logout();
        LoginActivity login = login();
        type(login, R.id.editPhone, phone);
        type(login, R.id.editPassword, "wrong1");
        Tap.on(login.findViewById(R.id.btnLogin));
        // A wrong password must show the server's own text as a toast, and the login screen stays
        // open so the same fields can be retried.
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), "the server's message");
        type(login, R.id.editPassword, "secret1");
        Tap.on(login.findViewById(R.id.btnLogin));
        await(login::isFinishing, "login");
        assertEquals(MainActivity.class.getName(), screenOf(shadowOf(login).getNextStartedActivity()));
        assertTrue(api.isLogged());
        // MobclickAgent.calls records analytics calls, and a sign-in must report the logged-in
        // user's uid.
        assertTrue(MobclickAgent.calls.contains("onProfileSignIn " + api.getUser().getUid()));
    }

    @Test
    public void aWeChatSignInAsksANewUserToBindAPhone() throws Exception {
        LoginActivity login = login();
        Tap.on(login.findViewById(R.id.btnWxLogin));
        // No WeChat platform info is set yet, so authorization does not happen and the cancel
        // toast is already showing right after the tap.
        assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
        // A uid built from nanoTime is unknown to the server, and that is what sends the user to
        // bind a phone.
        UMShareAPI.setPlatformInfo(SHARE_MEDIA.WEIXIN, Map.of("uid", "wx-" + System.nanoTime(), "name", "小微"));
        Tap.on(login.findViewById(R.id.btnWxLogin));
        await(login::isFinishing, "WeChat login");
        Intent bind = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), screenOf(bind));
        // The bind screen must carry key_opt 1; the default of 0 makes a missing extra fail this
        // check.
        assertEquals(1, bind.getIntExtra("key_opt", 0));
        UMShareAPI.setPlatformInfo(SHARE_MEDIA.WEIXIN, null);
    }

    @Test
    public void aSignInThatFailsWithNoMessageShowsTheTip() throws Exception {
        // Calls onError directly with an exception that has no message, so the generic failure tip
        // is the only text left to show.
        login().onError(SHARE_MEDIA.SINA, 0, new IllegalStateException());
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhoneBoundAfterAQQLoginLogsTheUserIn() throws Exception {
        // A fresh openid makes the first QQ sign-in meet a new account, which leads to the
        // register screens for binding a phone.
        UMShareAPI.setPlatformInfo(SHARE_MEDIA.QQ, Map.of("openid", "open-" + System.nanoTime(), "unionid", "u", "name", "小Q"));
        LoginActivity login = login();
        Tap.on(login.findViewById(R.id.btnQqLogin));
        await(login::isFinishing, "QQ login");
        Activity password = throughRegister(next(login), newPhone(), "secret1");
        // After binding, the new account goes on to fill in its profile instead of going home.
        assertEquals(UpdateUserInfoActivity.class.getName(), screenOf(shadowOf(password).getNextStartedActivity()));
        api.logout();
        // The second QQ sign-in uses the same openid, finds the bound account and goes straight
        // home, with the nickname taken from the QQ name.
        login = login();
        Tap.on(login.findViewById(R.id.btnQqLogin));
        await(login::isFinishing, "QQ login");
        assertEquals(MainActivity.class.getName(), screenOf(shadowOf(login).getNextStartedActivity()));
        assertEquals("小Q", api.getUser().getNickname());
        UMShareAPI.setPlatformInfo(SHARE_MEDIA.QQ, null);
    }

    @Test
    public void registerWithAnSmsCodeThenFillInTheProfile() throws Exception {
        LoginActivity login = login();
        Tap.on(login.findViewById(R.id.textRegister));
        Activity password = throughRegister(next(login), newPhone(), "secret1");
        // Setting the password at registration already logs the user in, before the profile is
        // saved.
        assertTrue(api.isLogged());
        UpdateUserInfoActivity profile = next(password);
        Tap.on(profile.findViewById(R.id.buttonFinish));
        await(() -> shadowOf(profile).peekNextStartedActivity() != null, "profile saved");
        assertEquals(MainActivity.class.getName(), screenOf(shadowOf(profile).getNextStartedActivity()));
    }

    @Test
    public void aForgottenPasswordIsReplaced() throws Exception {
        String phone = register("secret1");
        api.logout();
        LoginActivity login = login();
        // textForget reuses the register screens to reset the password of the phone registered
        // above.
        Tap.on(login.findViewById(R.id.textForget));
        Activity password = throughRegister(next(login), phone, "secret2");
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), screenOf(shadowOf(password).getNextStartedActivity()));
        // The awaited result of logging in with the new password must be true, which shows that
        // the reset took effect.
        api.loginApp(screen, phone, "secret2");
        assertEquals(true, await(11001));
    }
}

package com.gartafen.quan.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.gartafen.quan.AppCoreTest;
import com.gartafen.quan.R;
import com.gartafen.quan.entity.UserEntity;
import com.gartafen.quan.widget.loading.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountJobsTest extends AppCoreTest {

    private void login(String phone, String password) throws InterruptedException {
        api.logout();
        api.loginApp(screen, phone, password);
    }

    @Test
    public void registerChecksTheCodeAndSavesTheUser() throws Exception {
        String phone = newPhone();
        api.sendVCode_reg(screen, phone, false);
        await(11002);
        api.checkVCode(screen, phone, "x");
        assertEquals("验证码错误", await(100001));
        api.checkVCode(screen, phone, server.smsCodes.get(phone));
        await(11005);
        api.setPwd(screen, "secret1", "secret1", false);
        await(11004);
        assertTrue(api.isLogged());
        api.sendVCode_reg(screen, phone, false);
        assertEquals("该手机号已注册", await(100001));
    }

    @Test
    public void loginByPhoneNeedsTheRightPassword() throws Exception {
        String phone = register("secret1");
        login(phone, "wrong1");
        assertEquals("密码错误", await(100001));
        assertFalse(api.isLogged());
        login(phone, "secret1");
        assertEquals(true, await(11001));
        assertTrue(MobclickAgent.calls.contains("onProfileSignIn " + api.getUser().getUid()));
    }

    @Test
    public void thirdPartyLoginIsBoundToAPhoneThenLogsIn() throws Exception {
        api.loginApp(screen, "union-q", "open-q", "token", "refresh", "QQ", "女", null, "小Q");
        assertEquals(false, await(11001));
        assertFalse(api.isLogged());
        String phone = newPhone();
        api.sendVCode_reg(screen, phone, true);
        await(11002);
        api.checkVCode(screen, phone, server.smsCodes.get(phone));
        await(11005);
        api.setPwd(screen, "secret1", "secret1", true);
        await(11004);
        api.logout();
        api.loginApp(screen, "union-q", "open-q", "token", "refresh", "QQ", "女", null, "小Q");
        assertEquals(true, await(11001));
        assertEquals("小Q", api.getUser().getNickname());
        assertEquals(UserEntity.SEX_MM, (int) api.getUser().getSex());
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        String phone = register("secret1");
        api.logout();
        api.sendVCode_forgotpwd(screen, phone);
        await(11002);
        api.checkVCode(screen, phone, server.smsCodes.get(phone));
        await(11005);
        api.setPwdForgotPwd(screen, "secret2", "secret2");
        await(11004);
        login(phone, "secret2");
        assertEquals(true, await(11001));
    }

    @Test
    public void passwordChangeNeedsTheOldOne() throws Exception {
        String phone = register("secret1");
        api.updatePassword(screen, "wrong1", "secret2", "secret2");
        assertEquals("原密码错误", await(100001));
        api.updatePassword(screen, "secret1", "secret2", "secret2");
        await(11003);
        login(phone, "secret2");
        assertEquals(true, await(11001));
    }

    @Test
    public void userInfoIsUpdatedHereAndOnTheServer() throws Exception {
        String phone = register("secret1");
        api.updateUserInfo(screen, "阿Q", UserEntity.SEX_MM, "1990-05-20");
        await(11006);
        assertEquals("阿Q", api.getUser().getNickname());
        login(phone, "secret1");
        await(11001);
        assertEquals("阿Q", api.getUser().getNickname());
        assertEquals("1990.05.20", api.getUser().getBirthday());
        assertEquals("金牛座", api.getUser().getStarSign());
    }

    @Test
    public void avatarIsUploadedAsAFilePartAndServedBack() throws Exception {
        register("secret1");
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 0, 1, (byte) 0x80, 13, 10, (byte) 0xff, (byte) 0xd9};
        api.uploadAvatar(new LoadingDialog(screen), jpeg);
        await(11007);
        String url = api.getUser().getAvatarUrl();
        assertTrue(url, url.startsWith(server.url()));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(jpeg, in.readAllBytes());
        }
    }

    @Test
    public void thirdAccountIsBoundToTheUser() throws Exception {
        register("secret1");
        api.bindThirdAccount(screen, "union-w", "open-w", "token", "refresh", "WEIXIN");
        JSONArray relations = (JSONArray) await(11008);
        assertEquals(1, relations.getJSONObject(1).getIntValue("loginMode"));
        assertEquals(1, relations.getJSONObject(1).getIntValue("hasBind"));
        api.logout();
        api.loginApp(screen, "union-w", "open-w", "token", "refresh", "WEIXIN", null, null, null);
        assertEquals(true, await(11001));
    }

    @Test
    public void sessionEndsAndLoginIsOfferedWithLoadingShownMeanwhile() throws Exception {
        register("secret1");
        assertTrue(api.isLogged());
        api.logout();
        assertNull(api.getUser());
        assertFalse(api.isLogged());

        api.tipLogin(screen);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btnConfirm).performClick();
        assertFalse(confirm.isShowing());
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.gartafen.quan.ACTION_LOGIN", login.getAction());

        LoadingDialog loading = new LoadingDialog(screen, "正在登录...");
        loading.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(loading.isShowing());
        loading.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(loading.isShowing());
    }
}

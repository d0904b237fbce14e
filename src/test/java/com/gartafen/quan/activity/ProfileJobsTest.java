/*
 * Exercises the profile screen, the profile editor, account binding, password change and the side
 * menu dialog against accounts made by register. Two tests look at one screen while logged out and
 * again while logged in by registering midway, then pausing and resuming the screen or showing the
 * menu again. dialogView always searches the most recently shown dialog, so each dialog tap has to
 * follow the showing of the dialog it targets. Results are checked through started intents, toasts
 * and the UserEntity returned by api.
 */
package com.gartafen.quan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.gartafen.quan.AppConfig;
import com.gartafen.quan.R;
import com.gartafen.quan.ScreenTest;
import com.gartafen.quan.Tap;
import com.gartafen.quan.dialog.MenuDialog;
import com.gartafen.quan.entity.UserEntity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileJobsTest extends ScreenTest {

    private static View dialogView(int id) {
        // Only the latest dialog is searched, so a view that belongs to an earlier dialog comes
        // back null.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void profileShowsTheLoggedOutLookOrTheUserWhoCanLogOut() throws Exception {
        UserInfoActivity profile = start(UserInfoActivity.class);
        // With nobody logged in, the sex icon is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.img_sex).getVisibility());
        Tap.on(profile.findViewById(R.id.layout_account));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Tap.on(profile.findViewById(R.id.buttonLogout));
        // While logged out, the logout button leads to the login action instead.
        assertEquals("com.gartafen.quan.ACTION_LOGIN", shadowOf(profile).getNextStartedActivity().getAction());

        register("secret1");
        // Pausing and resuming makes the screen show the user who was registered after it was
        // created.
        controller(profile).pause().resume();
        assertEquals(api.getUser().getNickname(), ((TextView) profile.findViewById(R.id.text_nickname)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.img_sex).getVisibility());
        Tap.on(profile.findViewById(R.id.buttonLogout));
        assertFalse(api.isLogged());
        assertTrue(profile.isFinishing());
        assertEquals("账号注销成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileEditsAvatarNicknameSexAndBirthday() throws Exception {
        register("secret1");
        // Sets a known nickname, SEX_GG and birthday so that each edit below changes a value;
        // await(11006) waits for that update before the screen opens.
        api.updateUserInfo(screen, "小明", UserEntity.SEX_GG, "1990-05-31");
        await(11006);
        UserInfoActivity profile = start(UserInfoActivity.class);
        Tap.on(profile.findViewById(R.id.layout_account));
        // The request intent is kept so that giveBack can return the editor's result to the
        // profile at the end.
        Intent asked = shadowOf(profile).peekNextStartedActivityForResult().intent;
        UpdateUserInfoActivity edit = next(profile);

        Tap.on(edit.findViewById(R.id.img_avatar));
        Tap.on(dialogView(R.id.btnChoose));
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picture = File.createTempFile("avatar", ".png");
        // Writes a real 300x200 PNG for the app to decode and upload; the NATIVE graphics mode
        // makes Bitmap encoding real.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The upload is asynchronous, so this waits until the avatar URL points at server.url().
        await(() -> api.getUser().getAvatarUrl() != null && api.getUser().getAvatarUrl().startsWith(server.url()), "avatar");
        try (InputStream in = new URL(api.getUser().getAvatarUrl()).openStream()) {
            // The first byte is ORed with the second shifted left by 8, so 0xd8ff means the file
            // starts with FF D8, the JPEG start marker: the PNG was uploaded as a JPEG.
            assertEquals(0xd8ff, (in.read() | in.read() << 8));
        }

        ((EditText) edit.findViewById(R.id.edit_nickname)).setText("阿Q");
        Tap.on(edit.findViewById(R.id.text_sex));
        // text_xmm picks the other sex and btnFinish confirms it, so the label changes and the
        // user ends up with SEX_MM.
        Tap.on(dialogView(R.id.text_xmm));
        Tap.on(dialogView(R.id.btnFinish));
        assertEquals("小姐姐", ((TextView) edit.findViewById(R.id.text_sex)).getText().toString());
        Tap.on(edit.findViewById(R.id.text_birthday));
        ((NumberPicker) dialogView(R.id.pickerDay)).setValue(20);
        Tap.on(dialogView(R.id.btnConfirm));
        assertEquals("1990.05.20", ((TextView) edit.findViewById(R.id.text_birthday)).getText().toString());
        Tap.on(edit.findViewById(R.id.buttonFinish));
        await(edit::isFinishing, "saved");
        giveBack(profile, asked, edit);
        UserEntity user = api.getUser();
        assertEquals("阿Q", user.getNickname());
        // getSex returns a boxed value, so it is cast to int before comparing with the constant.
        assertEquals(UserEntity.SEX_MM, (int) user.getSex());
        assertEquals("1990.05.20", user.getBirthday());
    }

    @Test
    public void accountBindingBindsWeChat() throws Exception {
        register("secret1");
        UserInfoActivity profile = start(UserInfoActivity.class);
        Tap.on(profile.findViewById(R.id.layout_bind_account));
        AccountSettingActivity binding = next(profile);
        // An account registered by phone shows the phone as its current sign-in way.
        assertEquals("手机", ((TextView) binding.findViewById(R.id.text_curr_way)).getText().toString());
        TextView weixin = binding.findViewById(R.id.text_btn_weixin);
        assertTrue(weixin.isClickable());
        // With platform info set, WeChat authorization succeeds, and the fresh openid keeps it
        // from matching an existing binding.
        UMShareAPI.setPlatformInfo(SHARE_MEDIA.WEIXIN, Map.of("openid", "wx-" + System.nanoTime(), "unionid", "wx"));
        Tap.on(weixin);
        await(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()), "bound");
        // Once bound, the WeChat button is no longer clickable, while QQ stays available.
        assertFalse(weixin.isClickable());
        assertTrue(binding.findViewById(R.id.text_btn_qq).isClickable());
        UMShareAPI.setPlatformInfo(SHARE_MEDIA.WEIXIN, null);
    }

    @Test
    public void passwordIsChangedWithTheOldOne() throws Exception {
        MainActivity home = start(MainActivity.class);
        register("secret1");
        UserInfoActivity profile = start(UserInfoActivity.class);
        Tap.on(profile.findViewById(R.id.layout_update_pwd));
        UpdatePwdActivity change = next(profile);
        ((EditText) change.findViewById(R.id.editOldPwd)).setText("wrong1");
        ((EditText) change.findViewById(R.id.editPwd)).setText("secret2");
        ((EditText) change.findViewById(R.id.editPwdAgain)).setText("secret2");
        Tap.on(change.findViewById(R.id.buttonNext));
        // A wrong old password gets the server's message and leaves the screen open for another
        // try.
        await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), "the server's message");
        ((EditText) change.findViewById(R.id.editOldPwd)).setText("secret1");
        Tap.on(change.findViewById(R.id.buttonNext));
        await(change::isFinishing, "changed");
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuDialogShowsTheUserAndItsEntriesAct() throws Exception {
        MainActivity home = start(MainActivity.class);
        MenuDialog menu = new MenuDialog(home);
        menu.show();
        // While logged out, the menu hides the nickname.
        assertFalse(dialogView(R.id.textNickName).isShown());
        Tap.on(dialogView(R.id.btnLogin));
        assertEquals("com.gartafen.quan.ACTION_LOGIN", shadowOf(home).getNextStartedActivity().getAction());

        register("secret1");
        // Showing the same menu again after register fills it with the user.
        menu.show();
        assertEquals(api.getUser().getNickname(), ((TextView) dialogView(R.id.textNickName)).getText().toString());
        Tap.on(dialogView(R.id.btnQuan));
        // Web entries pass their address in the _url extra.
        assertEquals(AppConfig.URL_QUAN(), shadowOf(home).getNextStartedActivity().getStringExtra("_url"));
        Tap.on(dialogView(R.id.btnSetting));
        Intent center = shadowOf(home).getNextStartedActivity();
        assertEquals(AppConfig.URL_USER_CENTER(), center.getStringExtra("_url"));
        assertTrue(center.getBooleanExtra("_hide_title_bar", false));
        // ShareAction.shared records every share, so its size is compared before and after, with
        // idle(0) running the posted share work.
        int shared = ShareAction.shared.size();
        Tap.on(dialogView(R.id.btnShare));
        idle(0);
        assertEquals(shared + 1, ShareAction.shared.size());
        menu.show();
        // This entry is found by a numeric id instead of an R constant; tapping it makes the home
        // screen show take_pic.
        Tap.on(dialogView(2131493076));
        idle(0);
        assertTrue(home.findViewById(R.id.take_pic).isShown());
        menu.show();
        Tap.on(dialogView(R.id.btnLogout));
        // Logging out from the menu clears the login.
        assertFalse(api.isLogged());
    }
}

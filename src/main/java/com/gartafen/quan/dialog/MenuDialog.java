/*
 * Left-side drawer menu for MainActivity that shows the current user's profile and account
 * actions. updateUserInfo reads the user from ApiManager and switches the header between a
 * logged-out state and the profile view. show refreshes the header again when the shared
 * AppConfig.isUserChanged flag is set, and clears the flag so each change causes one reload. The
 * coupon and settings entries open WebActivity only for a logged-in user; otherwise they ask
 * ApiManager to prompt for login. The photo and share entries post message codes through MsgUtils
 * and close the menu.
 */
package com.gartafen.quan.dialog;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartafen.quan.AppConfig;
import com.gartafen.quan.R;
import com.gartafen.quan.activity.MainActivity;
import com.gartafen.quan.activity.WebActivity;
import com.gartafen.quan.core.BaseDialog;
import com.gartafen.quan.entity.UserEntity;
import com.gartafen.quan.manager.ApiManager;
import com.gartafen.quan.utils.ImageUtils;
import com.gartafen.quan.utils.MsgUtils;
import com.gartafen.quan.utils.TipUtil;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * MainActivity Menu
 */

@ContentView(R.layout.layout_menu)
public class MenuDialog extends BaseDialog {

    private ApiManager apiManager;
    private ImageOptions imageOptions;
    private MainActivity activity;

    @ViewInject(R.id.imgAvatar)
    private ImageView imgAvatar;
    @ViewInject(R.id.imgSex)
    private ImageView imgSex;
    @ViewInject(R.id.textNickName)
    private TextView textNickName;
    @ViewInject(R.id.textStarSign)
    private TextView textStarSign;
    @ViewInject(R.id.btnLogin)
    private View btnLogin;
    @ViewInject(R.id.btnLogout)
    private View btnLogout;

    public MenuDialog(MainActivity activity) {
        super(activity);
        this.activity = activity;
        apiManager = ApiManager.getManager();
        imageOptions = ImageUtils.buildAvatarOptions();
    }

    @Override
    protected void initViewData() {
        updateUserInfo();
    }

    @Override
    public void show() {
        super.show();
        // The flag is shared app-wide; clearing it here means a later show with no further change
        // skips the reload.
        if (AppConfig.isUserChanged) {
            AppConfig.isUserChanged = false;
            updateUserInfo();
        }
    }

    public void updateUserInfo() {
        UserEntity user = apiManager.getUser();
        // A missing user, or a uid of zero or less, counts as logged out.
        if (user == null || user.getUid() <= 0) {
            imgAvatar.setImageResource(R.drawable.avatar_def);
            imgSex.setVisibility(View.GONE);
            textNickName.setVisibility(View.GONE);
            textStarSign.setVisibility(View.GONE);
            // INVISIBLE keeps the logout button's space in the layout, whereas the logged-in
            // branch removes the login button with GONE.
            btnLogout.setVisibility(View.INVISIBLE);
            btnLogin.setVisibility(View.VISIBLE);
        } else {
            x.image().bind(imgAvatar, user.getAvatarUrl(), imageOptions);

            // Without a sex value the icon is hidden instead of keeping whatever image it showed
            // before.
            if (user.getSex() == null) {
                imgSex.setVisibility(View.GONE);
            } else {
                imgSex.setImageResource(user.getSexIcon());
                imgSex.setVisibility(View.VISIBLE);
            }

            textStarSign.setText(user.getStarSign());
            textNickName.setText(user.getNickname());

            textNickName.setVisibility(View.VISIBLE);
            textStarSign.setVisibility(View.VISIBLE);
            btnLogout.setVisibility(View.VISIBLE);
            btnLogin.setVisibility(View.GONE);
        }
    }

    @Override
    protected int dialogGravity() {
        return Gravity.LEFT;
    }

    @Event(R.id.btnLogin)
    private void onLoginClick(View view) {
        // The menu is closed before ApiManager forwards to login.
        cancel();
        apiManager.forwardLogin(activity);
    }

    @Event(R.id.btnQuan)
    private void onQuanClick(View view) {
        if (apiManager.isLogged()) {
            Intent intent = new Intent(activity, WebActivity.class);
            // SINGLE_TOP reuses a WebActivity already at the top of the task instead of stacking a
            // second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("_title", "我的优惠券");
            intent.putExtra("_url", AppConfig.URL_QUAN());
            activity.startActivity(intent);
        } else {
            apiManager.tipLogin(activity);
        }
    }

    @Event(R.id.btnSetting)
    private void onSettingClick(View view) {
        if (apiManager.isLogged()) {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Unlike the coupon page, the user center opens with its title bar hidden and is given
            // no _title extra.
            intent.putExtra("_hide_title_bar", true);
            intent.putExtra("_url", AppConfig.URL_USER_CENTER());
            activity.startActivity(intent);
        } else {
            apiManager.tipLogin(activity);
        }
    }

    @Event(R.id.btnTakePic)
    private void onTakePicClick(View view) {
        // The dialog only posts the code and closes; whatever receives the message performs the
        // photo action.
        MsgUtils.send(100005);
        cancel();
    }

    @Event(R.id.btnLogout)
    private void onLogoutClick(View view) {
        apiManager.logout();
        cancel();
        TipUtil.showShort("账号注销成功");
    }

    @Event(R.id.btnShare)
    private void onBtnShare(View view) {
        // As with the photo entry, sharing is handled by the receiver of this code, not by the
        // dialog.
        MsgUtils.send(100006);
        cancel();
    }
}

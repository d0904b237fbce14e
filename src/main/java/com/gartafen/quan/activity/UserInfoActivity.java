/*
 * Shows the account screen: the logged-in user's nickname, avatar and sex icon, plus a login or
 * logout button image. The views refresh in onResume, so edits made on screens opened from here
 * show on return. Each menu row first checks apiManager.isLogged and calls tipLogin when it is
 * false; otherwise it opens the matching screen.
 */
package com.gartafen.quan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartafen.quan.AppConfig;
import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseActivity;
import com.gartafen.quan.entity.UserEntity;
import com.gartafen.quan.utils.ImageUtils;
import com.gartafen.quan.utils.TipUtil;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.layout_userinfo)
public class UserInfoActivity extends BaseActivity {

    @ViewInject(R.id.textTitle)
    private TextView textTitle;

    @ViewInject(R.id.text_nickname)
    private TextView text_nickname;
    @ViewInject(R.id.img_avatar)
    private ImageView img_avatar;
    @ViewInject(R.id.img_sex)
    private ImageView img_sex;
    @ViewInject(R.id.img_btn_logout)
    private ImageView img_btn_logout;

    /**
     * Request code for the profile editor. Its result reaches onActivityResult, which only calls
     * the superclass.
     */
    private final int RET_UPDATE_INFO = 1001;
    private ImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageOptions = ImageUtils.buildAvatarOptions();
        textTitle.setText(R.string.title_userinfo);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // When logged out, the avatar falls back to the default image and the sex icon is hidden.
        // The nickname text keeps whatever it last showed.
        if(apiManager.isLogged()){
            UserEntity user = apiManager.getUser();
            text_nickname.setText(user.getNickname());
            x.image().bind(img_avatar, user.getAvatarUrl(), imageOptions);
            img_sex.setImageResource(user.getSexIcon());
            img_sex.setVisibility(View.VISIBLE);
            img_btn_logout.setImageResource(R.drawable.btn_logout);
        } else {
            img_avatar.setImageResource(R.drawable.avatar_def);
            img_sex.setVisibility(View.GONE);
            img_btn_logout.setImageResource(R.drawable.btn_login);
        }
    }

    @Event(R.id.layout_account)
    private void onEditClick(View view) {
        if(!apiManager.isLogged()){
            apiManager.tipLogin(this);
        } else {
            Intent intent = new Intent(this, UpdateUserInfoActivity.class);
            // Passing isFirst as false makes the editor return RESULT_OK and close after saving,
            // instead of opening the main screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("isFirst", false);
            startActivityForResult(intent, RET_UPDATE_INFO);
        }
    }

    @Event(R.id.layout_my_quan)
    private void onMyQuanClick(View view) {
        if(!apiManager.isLogged()){
            apiManager.tipLogin(this);
        } else {
            // Opens the coupon page in WebActivity, passing its title and URL as the _title and
            // _url extras.
            Intent intent = new Intent(this, WebActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("_title", "我的优惠券");
            intent.putExtra("_url", AppConfig.URL_QUAN());
            startActivity(intent);
        }
    }

    @Event(R.id.layout_bind_account)
    private void onBindAccountClick(View view) {
        if(!apiManager.isLogged()){
            apiManager.tipLogin(this);
        } else {
            toActivity(AccountSettingActivity.class);
        }
    }

    @Event(R.id.layout_update_pwd)
    private void onUpdatePwdClick(View view) {
        if(!apiManager.isLogged()){
            apiManager.tipLogin(this);
        } else {
            toActivity(UpdatePwdActivity.class);
        }
    }

    @Event(R.id.buttonLogout)
    private void onLogoutClick(View view) {
        // When logged in, this button logs out, shows a tip and closes the screen; otherwise it
        // forwards to login.
        if(apiManager.isLogged()) {
            apiManager.logout();
            TipUtil.showShort("账号注销成功");
            finish();
        } else {
            apiManager.forwardLogin(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Edits the logged-in user's avatar, nickname, sex and birthday. onCreate reads the user from
 * apiManager, fills the views and builds the date picker; with no user it shows a tip and closes.
 * The sex and birthday fields are overwritten by the dialogs and the picker, and the finish button
 * sends them with the nickname to updateUserInfo. An avatar taken by camera or picked from the
 * album comes back through onActivityResult. It is scaled and compressed on a background task and
 * uploaded on its own. The method tagged 11006 picks the next screen from the isFirst extra.
 */
package com.gartafen.quan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartafen.quan.AppConfig;
import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseActivity;
import com.gartafen.quan.core.SwitchCase;
import com.gartafen.quan.dialog.AvatarDialog;
import com.gartafen.quan.dialog.ChoiceSexDialog;
import com.gartafen.quan.entity.UserEntity;
import com.gartafen.quan.utils.ImageUtils;
import com.gartafen.quan.utils.TipUtil;
import com.gartafen.quan.widget.CustomDatePicker;
import com.gartafen.quan.widget.loading.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xutils.image.ImageDecoder;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.layout_update_userinfo)
public class UpdateUserInfoActivity extends BaseActivity {

    @ViewInject(R.id.textTitle)
    private TextView textTitle;
    @ViewInject(R.id.img_avatar)
    private ImageView img_avatar;
    @ViewInject(R.id.edit_nickname)
    private EditText edit_nickname;
    @ViewInject(R.id.text_sex)
    private TextView text_sex;
    @ViewInject(R.id.text_birthday)
    private TextView text_birthday;
    /**
     * -1 means unset until the stored user or the sex dialog supplies a value.
     */
    private int sex = -1;//0-男 1-女
    /**
     * Held in dotted form such as 1990.05.20, which the picker handler writes. The picker itself
     * works with dashes.
     */
    private String birthday;
    private ImageOptions imageOptions;
    private boolean isFirst;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerHandler();

        imageOptions = ImageUtils.buildAvatarOptions();
        textTitle.setText(R.string.title_my_account);

        // Defaults to true when the extra is absent. UserInfoActivity passes false.
        isFirst = this.<Boolean>getParam("isFirst", true);

        UserEntity user = apiManager.getUser();
        if(user==null){
            TipUtil.showShort("尚未登录,无法修改用户信息");
            finish();
        } else {
            sex = user.getSex();
            birthday = user.getBirthday();
            x.image().bind(img_avatar, user.getAvatarUrl(), imageOptions);
            edit_nickname.setText(user.getNickname());
            setSex(user.getSexName());
            setBirthday(user.getBirthday());
            initDate();
        }
    }

    /**
     * A null or empty name shows the hint in the hint color; otherwise the name shows in the
     * normal text color. setBirthday below follows the same rule for the date.
     */
    private void setSex(String s) {
        if(TextUtils.isEmpty(s)){
            text_sex.setText(R.string.hint_sex);
            text_sex.setTextColor(ContextCompat.getColor(this,R.color.text_hint));
        } else {
            text_sex.setText(s);
            text_sex.setTextColor(ContextCompat.getColor(this,R.color.text_color_2));
        }
    }

    private void setBirthday(String s) {
        if(TextUtils.isEmpty(s)){
            text_birthday.setText(R.string.hint_birthday);
            text_birthday.setTextColor(ContextCompat.getColor(this,R.color.text_hint));
        } else {
            text_birthday.setText(s);
            text_birthday.setTextColor(ContextCompat.getColor(this,R.color.text_color_2));
        }
    }

    @Event(R.id.buttonFinish)
    private void onFinishClick(View view) {
        // The nickname goes as typed, along with whatever sex and birthday the fields hold after
        // any dialog picks.
        String nickname = edit_nickname.getText().toString();
        apiManager.updateUserInfo(this, nickname, sex, birthday);
    }

    @Event({R.id.img_avatar, R.id.text_avatar})
    private void onAvatarClick(View view) {
        // Both choices start an activity with RET_MAKE_AVATAR and dismiss the dialog; the image
        // returns in onActivityResult.
        final AvatarDialog dialog = new AvatarDialog(this);
        dialog.setListener(new AvatarDialog.Listener() {
            @Override
            public void onTakePic() {
                AvatarDialog.getImageFromCamera(UpdateUserInfoActivity.this, RET_MAKE_AVATAR);
                dialog.cancel();
            }

            @Override
            public void onChoose() {
                AvatarDialog.getImageFromAlbum(UpdateUserInfoActivity.this, RET_MAKE_AVATAR);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Event(R.id.text_sex)
    private void onSexClick(View view) {
        // An unset sex (-1) preselects 0 in the dialog. After a pick, 0 shows the text_xgg label
        // and any other value shows the text_xmm label.
        int def = sex < 0 ? 0 : sex;
        final ChoiceSexDialog dialog = new ChoiceSexDialog(this, def);
        dialog.setCallBack(new ChoiceSexDialog.CallBack() {
            @Override
            public void sexResult(int result) {
                sex = result;
                setSex(sex==0?getString(R.string.text_xgg):getString(R.string.text_xmm));
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Event(R.id.text_birthday)
    private void onBirthdayClick(View view) {
        String date;
        // With no birthday the picker opens at today's date. Otherwise dots become dashes, so
        // 1990.05.20 opens as 1990-05-20.
        if(TextUtils.isEmpty(birthday)){
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        } else {
            date = birthday.replace(".", "-");
        }
        customDatePicker.show(date);
    }

    private CustomDatePicker customDatePicker;
    private void initDate() {
        // The selectable range runs from 1920-01-01 00:00 up to the current minute, in the
        // yyyy-MM-dd HH:mm form passed to the picker.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());

        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // Keeps the first ten characters, which are the date, and swaps dashes for dots:
                // "1990-05-20 00:00" becomes "1990.05.20".
                birthday = time.substring(0, 10).replace("-", ".");
                setBirthday(birthday);
            }
        }, "1920-01-01 00:00", now);
        customDatePicker.showSpecificTime(false);
        customDatePicker.setIsLoop(true);
    }

    /**
     * Camera and album picks share this request code, so onActivityResult handles both in one
     * case.
     */
    private static final int RET_MAKE_AVATAR = 1001;

    @SwitchCase(11006)
    private void onUpdateSuccess(){
        // After a first-time save the user goes to WebActivity or MainActivity, depending on
        // AppConfig.isWebLogin. SINGLE_TOP with CLEAR_TOP reuses an existing instance and clears
        // the activities above it. Otherwise RESULT_OK goes back to the caller and the screen
        // closes.
        if(isFirst){
            Intent intent = new Intent(this, AppConfig.isWebLogin ? WebActivity.class : MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK) return;
        switch (requestCode) {
            case RET_MAKE_AVATAR:// 制作头像
                Uri uri = data.getData();
                final Bitmap avatarBitmap;
                // Without a URI the bitmap comes from the "data" extra; with a URI it is decoded
                // through AvatarDialog.getBitmapFromUri. A null result from either path ends the
                // case with a tip.
                if (uri == null) {
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        avatarBitmap = null;
                    } else {
                        avatarBitmap = (Bitmap) bundle.get("data");
                    }
                } else {
                    avatarBitmap = AvatarDialog.getBitmapFromUri(this, uri);
                }
                if(avatarBitmap == null){TipUtil.showShort("制作头像失败,请再试一次");  break;}
                final LoadingDialog dialog = new LoadingDialog(this, "正在上传头像,请稍后...");
                dialog.show();
                x.task().run(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the main thread. The bitmap is cut to 128x128, then compressed
                        // by ImageUtils.compressBitmap with the argument 150.
                        final Bitmap scaledBitmap = ImageDecoder.cut2ScaleSize(avatarBitmap, 128, 128, true);
                        final byte[] data = ImageUtils.compressBitmap(scaledBitmap, 150);

                        // The circular preview is posted back to the main thread, since views may
                        // only be touched there. It appears before the upload result is known.
                        x.task().post(new Runnable() {
                            @Override
                            public void run() {
                                img_avatar.setImageBitmap(ImageDecoder.cut2Circular(scaledBitmap, true));
                            }
                        });
                        // The loading dialog is handed to uploadAvatar. When compression yields
                        // null, it is cancelled here instead.
                        if(data == null){dialog.cancel();TipUtil.showShort("设置图片失败,请再试一次");}
                        else apiManager.uploadAvatar(dialog, data);
                    }
                });
                break;
        }
    }
}

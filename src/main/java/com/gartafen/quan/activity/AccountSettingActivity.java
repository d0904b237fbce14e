/*
 * Shows the account's current login method and which of the phone, WeChat, Weibo and QQ sign-ins
 * are bound, using a JSON string cached in SPUtil under "key_bind_info" together with the user
 * held by apiManager. onCreate reads both and fills the views, and initBindInfo hands each button
 * to setBindInfo, which picks its icons and clickability from the bind list. Tapping a third-party
 * button asks UMShareAPI for that platform's info, and onComplete passes the returned ids and
 * tokens to apiManager.bindThirdAccount. Case 11008 delivers an updated bind list, which redraws
 * the buttons and is written back into the same cache entry.
 */
package com.gartafen.quan.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseActivity;
import com.gartafen.quan.core.SwitchCase;
import com.gartafen.quan.entity.UserEntity;
import com.gartafen.quan.utils.SPUtil;
import com.gartafen.quan.utils.TipUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_account_setting)
public class AccountSettingActivity extends BaseActivity implements UMAuthListener {

    @ViewInject(R.id.textTitle)
    private TextView textTitle;
    @ViewInject(R.id.img_curr_way)
    private ImageView img_curr_way;
    @ViewInject(R.id.text_curr_way)
    private TextView text_curr_way;
    @ViewInject(R.id.text_curr_nickname)
    private TextView text_curr_nickname;
    //未绑定：couldClick=true 按钮rightDrawable=R.drawable.btn_go_bind
    //已绑定：couldClick=false 按钮rightDrawable=@drawable/btn_bindings
    @ViewInject(R.id.text_btn_mobile)
    private TextView text_btn_mobile;

    @ViewInject(R.id.text_btn_weixin)
    private TextView text_btn_weixin;
    @ViewInject(R.id.text_btn_weibo)
    private TextView text_btn_weibo;
    @ViewInject(R.id.text_btn_qq)
    private TextView text_btn_qq;

    /**
     * Parsed cache object kept for the screen's lifetime, so onBindSuccess can replace only
     * "bindRelations" and store the whole object again.
     */
    private JSONObject bindObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerHandler();
        textTitle.setText(R.string.title_account_setting);

        UserEntity user = apiManager.getUser();
        String dataStr = SPUtil.getString("key_bind_info","");
        // An empty cache string or a missing user shows a "data error, please log in again" toast
        // and closes the screen before any view is filled, so later code can rely on bindObj being
        // set.
        if(TextUtils.isEmpty(dataStr) || user == null){
            TipUtil.showShort("程序数据异常,请重新登录");
            finish();
            return;
        }
        bindObj = JSON.parseObject(dataStr);
        // fastjson's getIntValue gives 0 for a missing key, so a cache without "currentLoginMode"
        // shows phone login.
        int currLogin = bindObj.getIntValue("currentLoginMode");
        // May be null when the key is missing; setBindInfo treats a null array as no bindings.
        JSONArray bindArray = bindObj.getJSONArray("bindRelations");

        setCurrLogin(currLogin);
        text_curr_nickname.setText(user.getNickname());
        initBindInfo(bindArray);
    }

    /**
     * Runs on create and again after each successful bind, redrawing all four buttons from the
     * given array.
     */
    private void initBindInfo(JSONArray bindRelations) {
        //loginMode 0 手机 1 微信 2 微博 3 QQ
        setBindInfo(0,text_btn_mobile,bindRelations);
        setBindInfo(1,text_btn_weixin,bindRelations);
        setBindInfo(2,text_btn_weibo,bindRelations);
        setBindInfo(3,text_btn_qq,bindRelations);
    }

    @Event(R.id.text_btn_mobile)
    private void onMobileClick(View view){

    }

    @Event(R.id.text_btn_weixin)
    private void onWeiXinClick(View view){
        UMShareAPI.get(this).getPlatformInfo(AccountSettingActivity.this, SHARE_MEDIA.WEIXIN, this);
    }


    @Event(R.id.text_btn_weibo)
    private void onWeiBoClick(View view){
        UMShareAPI.get(this).getPlatformInfo(AccountSettingActivity.this, SHARE_MEDIA.SINA, this);
    }

    @Event(R.id.text_btn_qq)
    private void onQQClick(View view){
        UMShareAPI.get(this).getPlatformInfo(AccountSettingActivity.this, SHARE_MEDIA.QQ, this);
    }

    /**
     * Any mode outside 0 to 3 falls back to the phone icon and name, the same as mode 0.
     */
    private void setCurrLogin(int loginMode) {
        if(loginMode == 0){
            img_curr_way.setImageResource(R.drawable.ic_mobile_on);
            text_curr_way.setText(R.string.sj_name);
        }else if(loginMode == 1){
            img_curr_way.setImageResource(R.drawable.ic_weixin_on);
            text_curr_way.setText(R.string.wx_name);
        }else if(loginMode == 2){
            img_curr_way.setImageResource(R.drawable.ic_weibo_on);
            text_curr_way.setText(R.string.wb_name);
        }else if(loginMode == 3){
            img_curr_way.setImageResource(R.drawable.ic_qq_on);
            text_curr_way.setText(R.string.qq_name);
        }else{
            img_curr_way.setImageResource(R.drawable.ic_mobile_on);
            text_curr_way.setText(R.string.sj_name);
        }
    }

    /**
     * A mode counts as bound only if an entry with the same "loginMode" has "hasBind" equal to 1;
     * a null array or no matching entry means unbound. Example: with
     * [{"loginMode":1,"hasBind":1}], mode 1 gets the "on" WeChat icon, btn_bindings and no click,
     * while mode 3 gets the "off" QQ icon, btn_go_bind and stays clickable.
     */
    private void setBindInfo(int mode,TextView textView,JSONArray bindArray){
        boolean isBind = false;
        int size = bindArray == null ? 0 : bindArray.size();
        for (int i = 0; i < size; i++) {
            JSONObject obj = bindArray.getJSONObject(i);
            if(mode != obj.getIntValue("loginMode")){
                continue;
            }
            isBind = obj.getIntValue("hasBind") == 1;
            // Only the first entry for a mode counts; later duplicates are ignored.
            break;
        }
        int rightDrawable;
        if(isBind){
            textView.setClickable(false);
            rightDrawable = R.drawable.btn_bindings;
        }else{
            textView.setClickable(true);
            rightDrawable = R.drawable.btn_go_bind;
        }
        int leftDrawable;
        switch (mode){
            case 0:
                leftDrawable = isBind?R.drawable.ic_mobile_on:R.drawable.ic_mobile_off;
                break;
            case 1:
                leftDrawable = isBind?R.drawable.ic_weixin_on:R.drawable.ic_weixin_off;
                break;
            case 2:
                leftDrawable = isBind?R.drawable.ic_weibo_on:R.drawable.ic_weibo_off;
                break;
            case 3:
                leftDrawable = isBind?R.drawable.ic_qq_on:R.drawable.ic_qq_off;
                break;
            default:
                leftDrawable = isBind?R.drawable.ic_mobile_on:R.drawable.ic_mobile_off;
                break;
        }

        Drawable drawableLeft = ResourcesCompat.getDrawable(getResources(), leftDrawable, null);
        Drawable drawableRight = ResourcesCompat.getDrawable(getResources(), rightDrawable, null);
        // setCompoundDrawables needs bounds set on each drawable, so each is sized to its minimum
        // width and height; a null drawable leaves that side empty.
        if(null != drawableLeft){
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        }
        if(null != drawableRight){
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        }
        textView.setCompoundDrawables(drawableLeft,null,drawableRight,null);
    }


    /**
     * Redraws the buttons first, then stores the new list in bindObj and the cache so the next
     * visit shows the same state.
     */
    @SwitchCase(11008)
    private void onBindSuccess(JSONArray bindRelations){
        TipUtil.showShort("绑定成功");
        initBindInfo(bindRelations);
        bindObj.put("bindRelations",bindRelations);
        SPUtil.putString("key_bind_info",bindObj.toJSONString());
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        // The enum constant's name, such as "WEIXIN", "SINA" or "QQ", is what is sent as the
        // platform.
        String plat = share_media.toString();
        String openId = map.get("openid");
        String unionId = map.get("unionid");
        String accessToken = map.get("accessToken");
        String refreshToken = map.get("refreshToken");

        // When a platform returns no "openid" or "unionid", both fall back to "uid", so the two
        // arguments then carry the same value.
        if(TextUtils.isEmpty(openId)){
            openId = map.get("uid");
        }
        if(TextUtils.isEmpty(unionId)){
            unionId = map.get("uid");
        }

        apiManager.bindThirdAccount(this,unionId,openId,accessToken,refreshToken,plat);
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        // A message containing "2008" gets the toast saying the app is not installed; any other
        // failure gets the plain failure toast, and both are logged.
        if(throwable.getMessage().contains("2008")){
            TipUtil.showShort("授权失败,没有安装该应用");
        }else{
            TipUtil.showShort("授权失败");
        }
        LogUtil.e(share_media.toString()+"平台登录授权失败.",throwable);
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result of the platform's authorization screen to UMShareAPI, which reports it
        // through this listener's callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Singleton layer over the app's HTTP calls for login, registration, password and profile changes,
 * third-party binding, and loading splash, home, chat menu, banner, feedback and voice tip data.
 * Each request method builds Param values and calls HttpUtils.request; its callback checks
 * success() and stores data in preferences, posts a numeric code through MsgUtils, or both, and
 * account flows use 100001 to report failures. The logged-in user lives in the user field and is
 * mirrored as JSON under "key_user", which getUser reads back lazily. Account calls show a loading
 * dialog before the request and cancel it at the end of the callback. loadFirstChat feeds
 * ChatManager and is guarded by its isAddFirstChat flag.
 */
package com.gartafen.quan.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartafen.quan.AppConfig;
import com.gartafen.quan.RequestUrl;
import com.gartafen.quan.core.Param;
import com.gartafen.quan.dialog.ConfirmDialog;
import com.gartafen.quan.entity.ChatEntity;
import com.gartafen.quan.entity.UserEntity;
import com.gartafen.quan.utils.AndroidUtils;
import com.gartafen.quan.utils.HttpUtils;
import com.gartafen.quan.utils.MsgUtils;
import com.gartafen.quan.utils.SPUtil;
import com.gartafen.quan.utils.TipUtil;
import com.gartafen.quan.widget.SplashView;
import com.gartafen.quan.widget.loading.LoadingDialog;
import com.tencent.map.geolocation.TencentLocation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * API管理
 */
public class ApiManager {

    /**
     * Lazily created single instance; getManager creates it only under the class lock, after a
     * second null check.
     */
    private static ApiManager service;

    /**
     * 获取API服务实例
     */
    public static ApiManager getManager() {
        // The outer check skips the lock once the instance exists; the inner check, made under the
        // lock, stops two threads that both saw null from each creating an instance.
        if (service == null) {
            synchronized (ApiManager.class) {
                if (service == null) {
                    service = new ApiManager();
                }
            }
        }

        return service;
    }

    /**
     * 是否已登录
     */
    public boolean isLogged() {
        // A stored user with uid 0 or less still counts as logged out.
        return getUser() != null && getUser().getUid() > 0;
    }

    /**
     * In-memory copy of the logged-in user; null until getUser reads it from preferences or a
     * login saves it, and set back to null by logout.
     */
    private UserEntity user;

    /**
     * 获取登录的用户信息
     */
    public UserEntity getUser() {
        // Preferences are read only while the field is null, so later calls return the same
        // object; while nothing is stored, each call reads again and returns null.
        if (user == null) {
            String cacheUser = SPUtil.getString("key_user", null);
            if (!TextUtils.isEmpty(cacheUser)) {
                JSONObject userObj = JSON.parseObject(cacheUser);
                user = JSON.toJavaObject(userObj, UserEntity.class);
                // Loading a stored user counts as a user change for code that watches
                // AppConfig.isUserChanged.
                AppConfig.isUserChanged = true;
            }
        }
        return user;
    }

    /**
     * 获取登录用户头像
     */
    public String getIconUrl(String avatarUrl) {
        return avatarUrl;
    }

    /**
     * Clears the cached user and the stored user, city code, bind info and phone, so the next
     * getUser returns null and loadFeedback falls back to its default city code.
     */
    public void logout() {
        user = null;
        AppConfig.isUserChanged = true;
        SPUtil.remove("key_user");
        SPUtil.remove("key_city_code");
        SPUtil.remove("key_bind_info");
        SPUtil.remove("key_phone");
    }

    /**
     * 立即跳转登录
     */
    public void forwardLogin(Context context) {
        // Implicit intent for the login action, limited to this app's package; SINGLE_TOP reuses
        // the login screen if it is already on top of the stack.
        Intent intent = new Intent("com.gartafen.quan.ACTION_LOGIN");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * 提示登录
     */
    public void tipLogin(final Context context) {
        // Default callback: confirming opens the login screen, cancelling does nothing.
        tipLogin(context, new ConfirmDialog.CallBack() {
            @Override
            public void onConfirm() {
                forwardLogin(context);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 提示登录
     */
    public void tipLogin(Context context, ConfirmDialog.CallBack callBack) {
        // Only the prompt is fixed here; the caller's callback decides what confirm and cancel do.
        ConfirmDialog confirmDialog = new ConfirmDialog(context,
                "您还未登录，立即登录？");
        confirmDialog.setCallBack(callBack);
        confirmDialog.show();
    }

    /**
     * 注册-发送验证码
     */
    public void sendVCode_reg(final Context context, String mobile, boolean isBind) {
        // The dialog is shown before the request and cancelled in the callback after the result
        // has been posted.
        final Dialog dialog = showLoadingDialog(context, "正在发送...");

        // The phone always goes at index 0; a bind request also puts the bind flag and device id
        // at 1 and 2, giving three params, otherwise the array holds one.
        Param[] param;
        if (isBind) {
            param = new Param[3];
            param[1] = new Param("bindFlag", "phone");
            param[2] = new Param("muid", getDeviceId());
        } else {
            param = new Param[1];
        }
        param[0] = new Param("phone", mobile);

        HttpUtils.request(RequestUrl.SEND_VCODE_REG, new HttpUtils.HttpCallback() {
            @Override
            public void onResult() {
                // Success posts the parsed data under 11002, failure posts the raw result under
                // 100001.
                handleResult(11002, this);
                dialog.cancel();
            }
        }, param);
    }

    /**
     * 找回密码-发送验证码
     */
    public void sendVCode_forgotpwd(final Context context, String mobile) {
        final Dialog dialog = showLoadingDialog(context, "正在发送...");
        HttpUtils.request(RequestUrl.SEND_VCODE_FORGOT_PWD, new HttpUtils.HttpCallback() {
            @Override
            public void onResult() {
                // Posts under the same code 11002 as sendVCode_reg.
                handleResult(11002, this);
                dialog.cancel();
            }
        }, new Param("phone", mobile));
    }

    /**
     * Builds a UserEntity from the server's user JSON, makes it the cached user, persists it and
     * flags the user change.
     */
    private void saveUser(JSONObject data) {
        UserEntity user = new UserEntity();
        user.setData(data);
        this.user = user;

        saveUser(user);

        AppConfig.isUserChanged = true;
    }

    /**
     * Persists only; unlike the JSONObject overload it neither replaces the cached field nor sets
     * AppConfig.isUserChanged.
     */
    private void saveUser(UserEntity user) {
        SPUtil.putString("key_user", JSON.toJSONString(user));
    }

    public void loginApp(Context context, String mobile, String password) {
        // Account and password login: every third-party argument is null, so plat is null and
        // getLoginMode returns "0".
        loginApp(context, mobile, password, null, null, null, null, null, null, null, null);
    }

    public void loginApp(Context context, String unionId, String openId, String accessToken,
                         String refreshToken, String plat,
                         String gender, String headUrl, String nickname) {
        // Third-party login: account and password are passed as null and plat selects the login
        // mode.
        loginApp(context, null, null, unionId, openId, accessToken, refreshToken, plat,
                gender, headUrl, nickname);
    }


    /**
     * 登录
     */
    private void loginApp(Context context, String mobile, String password,
                          String unionId, String openId, String accessToken,
                          String refreshToken, final String plat,
                          String gender, String headUrl, String nickname) {
        // Shared by both public overloads; all eleven params are sent each time, including those
        // that are null.
        final Dialog dialog = showLoadingDialog(context, "正在登录...");

        HttpUtils.request(RequestUrl.LOGIN_NEW, new HttpUtils.HttpCallback() {
            @Override
            public void onResult() {
                if (success()) {
                    JSONObject data = parseData();
                    JSONObject userinfo = data.getJSONObject("userInfo");
                    int bindPhone = data.getIntValue("bindPhone");
                    // A missing or empty userInfo forces bindPhone to 0, so no user is saved even
                    // if the server sent a positive flag.
                    if (userinfo == null || userinfo.isEmpty())
                        bindPhone = 0;
                    // bindPhone 大于0 表示已绑定手机
                    if (bindPhone > 0) {
                        // Only when bindPhone is positive is the user saved and signed in to
                        // analytics; otherwise the cached user stays as it was.
                        saveUser(userinfo);
                        // Password logins sign in with the uid alone, while third-party logins
                        // also pass the platform name.
                        if (TextUtils.isEmpty(plat)) {
                            MobclickAgent.onProfileSignIn(String.valueOf(getUser().getUid()));
                        } else {
                            MobclickAgent.onProfileSignIn(plat, String.valueOf(getUser().getUid()));
                        }
                    }
                    // Bind info is stored whenever it is present, whether or not the phone is
                    // bound.
                    String bindAccountObj = data.getString("bindAccounts");
                    if (!TextUtils.isEmpty(bindAccountObj))
                        SPUtil.putString("key_bind_info", bindAccountObj);

                    // Posts 11001 with true when the user was saved and false when bindPhone was 0
                    // or less.
                    MsgUtils.send(11001, bindPhone > 0);
                } else {
                    MsgUtils.send(100001, getResult());
                }
                dialog.cancel();
            }
        }, new Param("muid", getDeviceId()), new Param("account", mobile),
                new Param("password", password), new Param("unionId", unionId),
                new Param("openId", openId), new Param("accessToken", accessToken),
                new Param("refreshToken", refreshToken), new Param("loginMode", getLoginMode(plat)),
                new Param("gender", gender), new Param("headImgUrl", headUrl),
                new Param("nickname", nickname));
    }

    /**
     * Maps a platform name to a login mode: null or empty gives "0", WEIXIN "1", SINA "2", QQ "3",
     * and any other name "4", e.g. "FACEBOOK" gives "4".
     */
    public String getLoginMode(String plat) {
        String loginMode = "";
        if (TextUtils.isEmpty(plat))
            loginMode = "0";
        else {
            switch (plat) {
                case "WEIXIN":
                    loginMode = "1";
                    break;
                case "SINA":
                    loginMode = "2";
                    break;
                case "QQ":
                    loginMode = "3";
                    break;
                default:
                    loginMode = "4";
                    break;
            }
        }
        return loginMode;
    }

    /**
     * 请求首次进入消息
     */
    public void loadFirstChat() {
        // Early exit before any request; the flag is checked again in the callback because several
        // requests may already be waiting.
        if (ChatManager.isAddFirstChat) {
            return;
        }

        // Sends uid 0 when no user is cached, along with the device id and mobDevice 1.
        HttpUtils.request(RequestUrl.FIRST_CHAT, new HttpUtils.HttpCallback() {
            @Override
            public void onResult() {
                if (success()) {
                    // Taking the class lock lets only one callback add the greeting; a later
                    // callback finds the flag set and returns.
                    synchronized (ApiManager.class) {
                        if (ChatManager.isAddFirstChat) {
                            return;
                        }

                        JSONObject data = parseData();

                        // 提示文本
                        String message = data.getString("sayhello");

                        // 话题延伸
                        JSONArray extFeedback = data.getJSONArray("extendFeedBack");
                        // A missing extendFeedBack array gives size 0, so the loop does not run
                        // and retArray stays null.
                        int size;
                        if (extFeedback == null) {
                            size = 0;
                        } else {
                            size = extFeedback.size();
                        }

                        JSONArray retArray = null;
                        // Wraps each string as an object under "value", e.g. ["a","b"] becomes
                        // [{"value":"a"},{"value":"b"}].
                        for (int i = 0; i < size; i++) {
                            if (null == retArray)
                                retArray = new JSONArray(size);
                            String value = extFeedback.getString(i);
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("value", value);
                            retArray.add(jsonObj);
                        }

                        ChatEntity chatEntity = new ChatEntity(ChatEntity.TYPE_DODO);
                        chatEntity.setMessage(message);
                        chatEntity.setExtFeedBack(retArray);

                        ChatManager.addChat(chatEntity);
                        // Set after the add and inside the lock, so later calls and callbacks skip
                        // both the request and the add.
                        ChatManager.isAddFirstChat = true;
                    }
                } else {
                    LogUtil.w("Load first chat message fail.");
                }
            }
        }, new Param("uid", getUser() == null ? 0 : getUser().getUid())
                , new Param("muid", getDeviceId())
                , new Param("mobDevice", 1)
        );
    }

    /**
     * 校验短信验证码
     */
    public void checkVCode(Context context, final String mobile, String vCode) {
        final Dialog dialog = showLoadingDialog(context, "正在注册...");
        HttpUtils.request(RequestUrl.CHECK_VCODE, new HttpUtils.HttpCallback() {
            @Override
            public void onResult() {
                if (success()) {
                    JSONObject data = parseData();

                    // The verified phone is stored for setPwd and setPwdForgotPwd to read; logout
                    // removes it.
                    SPUtil.putString("key_phone", mobile);

                    // Success posts the parsed data under 11005.
                    MsgUtils.send(11005, data);
                } else {
                    MsgUtils.send(100001, getResult());
                }
                dialog.cancel();
            }

        }, new Param("phone", mobile), new Param("vCode", vCode));
    }


    /**
     * 设置密码-注册
     */
    public void setPwd(Context context, String pwd, String pwdAgain, boolean isBind) {
        // The phone comes from the checkVCode step; an empty string is sent when none is stored.
        final String phone = SPUtil.getString("key_phone", "");

        // Phone, password and confirmation fill indexes 0 to 2; bind mode also puts the flag and
        // device id at 3 and 4, giving five params.
        Param[] param;
        if (isBind) {
            param = new Param[5];
            param[3] = new Param("bindFlag", "phone");
            param[4] = new Param("muid", getDeviceId());
        } else {
            param = new Param[3];
        }
        param[0] = new Param("phone", phone);
        param[1] = new Param("password", pwd);
        param[2] = new Param("comfirmPasswd", pwdAgain);

        final Dialog dialog = showLoadingDialog(context, "正在注册...");
        HttpUtils.request(RequestUrl.SET_PWD_REG, new HttpUtils.HttpCallback() {
            @Override
            public void onResult() {
                if (success()) {
                    JSONObject data = parseData();
                    int bindPhone = data.getIntValue("bindPhone");

                    JSONObject userObj = data.getJSONObject("userInfo");
                    String bindAccountObj = data.getString("bindAccounts");
                    // Unlike login, the user is saved without checking bindPhone, and bind info is
                    // written without an emptiness check.
                    saveUser(userObj);
                    SPUtil.putString("key_bind_info", bindAccountObj);
                    // Posts the bindPhone number itself under 11004, not the boolean that login
                    // posts.
                    MsgUtils.send(11004, bindPhone);
                } else {
                    MsgUtils.send(100001, getResult());
                }
                dialog.cancel();
            }
        }, param);
    }

    /**
     * 设置密码-找回密码
     */
    public void setPwdForgotPwd(Context context, String pwd, String pwdAgain) {
        // Same flow as setPwd without the bind params, posting the same 11004 code on success.
        String phone = SPUtil.getString("key_phone", "");
        Param[] param = new Param[]{
                new Param("phone", phone),
                new Param("password", pwd),
                new Param("comfirmPasswd", pwdAgain)
        };

        final Dialog dialog = showLoadingDialog(context, "正在注册...");
        HttpUtils.request(RequestUrl.SET_PWD_FORGOT_PWD, new HttpUtils.HttpCallback() {
            @Override
            public void onResult() {
                if (success()) {
                    JSONObject data = parseData();
                    int bindPhone = data.getIntValue("bindPhone");

                    JSONObject userObj = data.getJSONObject("userInfo");
                    String bindAccountObj = data.getString("bindAccounts");
                    saveUser(userObj);
                    SPUtil.putString("key_bind_info", bindAccountObj);
                    MsgUtils.send(11004, bindPhone);
                } else {
                    MsgUtils.send(100001, getResult());
                }
                dialog.cancel();
            }
        }, param);
    }

    /**
     * 修改密码
     */
    public void updatePassword(Context context, String oldPwd, String pwd,
                               String pwdAgain) {
        UserEntity user = getUser();

        // Without a cached user no request is made and nothing is posted; only a short tip is
        // shown.
        if (user == null) {
            TipUtil.showShort("请先登录");
            return;
        }

        Param[] param = new Param[]{
                new Param("uid", user.getUid()),
                new Param("password", pwd),
                new Param("comfirmPasswd", pwdAgain),
                new Param("oldPasswd", oldPwd)
        };

        final Dialog dialog = showLoadingDialog(context, "正在保存...");
        HttpUtils.request(RequestUrl.UPDATE_PWD, new HttpUtils.HttpCallback() {
            @Override
            public void onResult() {
                // Success posts the parsed data under 11003.
                handleResult(11003, this);
                dialog.cancel();
            }
        }, param);
    }

    /**
     * 修改用户信息
     */
    public void updateUserInfo(Context context, final String nickname, final int gender, final String birthday) {
        final UserEntity userObj = getUser();

        if (userObj == null) {
            TipUtil.showShort("请先登录");
            return;
        }

        // Only uid is always sent; a null nickname or birthday and a negative gender leave those
        // fields out, e.g. nickname "a", gender -1 and birthday null send only uid and nickname.
        ArrayList<Param> paramList = new ArrayList<>(4);
        paramList.add(new Param("uid", userObj.getUid()));
        if (nickname != null)
            paramList.add(new Param("nickname", nickname));
        if (gender > -1)
            paramList.add(new Param("gender", gender));
        if (birthday != null)
            paramList.add(new Param("birthday", birthday));

        final Dialog dialog = showLoadingDialog(context, "正在保存...");
        HttpUtils.request(RequestUrl.UPDATE_USERINFO, new HttpUtils.HttpCallback() {
            @Override
            public void onResult() {
                if (success()) {
                    // The same null and negative checks decide which fields are copied into the
                    // cached user, so it matches what was sent.
                    if (nickname != null) {
                        user.setNickname(nickname);
                    }
                    if (gender > -1) {
                        user.setSex(gender);
                    }
                    if (birthday != null) {
                        user.setBirthday(birthday);
                    }
                    // Uses the persist-only overload, so AppConfig.isUserChanged is not set, then
                    // posts 11006.
                    saveUser(user);
                    MsgUtils.send(11006);
                } else {
                    MsgUtils.send(100001, getResult());
                }
                dialog.cancel();
            }
        }, paramList.toArray(new Param[paramList.size()]));
    }

    /**
     * 上传头像
     */
    public void uploadAvatar(final Dialog dialog, final byte[] avatarData) {
        // The caller supplies the dialog; it is not shown here but is cancelled once the result
        // arrives.
        final UserEntity userObj = getUser();

        if (userObj == null) {
            TipUtil.showShort("请先登录");
            return;
        }

        HttpUtils.request(RequestUrl.UPLOAD_AVATAR, new HttpUtils.HttpCallback() {
            @Override
            public void onResult() {
                if (success()) {
                    JSONObject data = parseData();
                    String headImg = data.getString("headImg");

                    // The URL the server returns replaces the cached avatar and is persisted
                    // before 11007 is posted.
                    user.setAvatarUrl(headImg);
                    saveUser(user);

                    MsgUtils.send(11007);
                } else {
                    MsgUtils.send(100001, getResult());
                }
                dialog.cancel();
            }
        }, new Param("uid", userObj.getUid()),
                new Param("file", avatarData));
    }

    /**
     * 绑定第三方账户
     */
    public void bindThirdAccount(Context context, String unionId, String openId,
                                 String accessToken, String refreshToken, String plat) {
        final UserEntity userObj = getUser();

        if (userObj == null) {
            TipUtil.showShort("请先登录");
            return;
        }

        final Dialog dialog = showLoadingDialog(context, "正在绑定...");
        HttpUtils.request(RequestUrl.BIND_THIRD_ACCOUNT, new HttpUtils.HttpCallback() {
            @Override
            public void onResult() {
                if (success()) {
                    JSONObject data = parseData();
                    // Success posts the bindRelations array under 11008; neither the cached user
                    // nor the stored bind info changes.
                    JSONArray bindRelations = data.getJSONArray("bindRelations");
                    MsgUtils.send(11008, bindRelations);
                } else {
                    MsgUtils.send(100001, getResult());
                }
                dialog.cancel();
            }
        }, new Param("uid", userObj.getUid()), new Param("unionId", unionId),
                new Param("openId", openId), new Param("accessToken", accessToken),
                new Param("refreshToken", refreshToken), new Param("loginMode", getLoginMode(plat)));
    }

    /**
     * 获取启动图
     */
    public void loadSplash() {
        HttpUtils.request(RequestUrl.LOAD_SPLASH, new HttpUtils.HttpCallback() {
            @Override
            public void onResult() {
                // Only the picture URL comes from the server, and it is passed to SplashView with
                // an empty action; failure only logs.
                if (success()) {
                    JSONObject data = parseData();
                    String imageUrl = data.getString("pic");
                    String action = "";
                    SplashView.updateSplashData(x.app(), imageUrl, action);
                } else {
                    LogUtil.w("Load splash image fail.");
                }
            }
        });
    }

    /**
     * 保存访问记录
     */
    public void saveAccessRecord() {
        // Records a visit with the device id, channel "0" and mobDevice 1; the outcome is only
        // logged.
        HttpUtils.request(RequestUrl.ACCESS_RECORD, new HttpUtils.HttpCallback() {
            @Override
            public void onResult() {
                if (success()) {
                    LogUtil.d("Save access record success.");
                } else {
                    LogUtil.w("Save access record fail.");
                }
            }
        }, new Param("muid", AndroidUtils.getDeviceId())
                , new Param("channel", "0")
                , new Param("mobDevice", 1)
        );
    }

    /**
     * 获取首页各项功能信息
     */
    public void loadHome() {
        HttpUtils.request(RequestUrl.LOAD_HOME, new HttpUtils.HttpCallback() {
            @Override
            public void onResult() {
                if (success()) {
                    // Stores the whole raw response, not the parsed data, under key_home_url, then
                    // posts 100004 with no payload.
                    SPUtil.putString("key_home_url", getResult());
                    MsgUtils.send(100004);
                } else {
                    LogUtil.w("Load home function fail.");
                }
            }
        });
    }

    /**
     * 获取聊天菜单
     */
    public void loadChatMenu() {
        HttpUtils.request(RequestUrl.LOAD_CHAT_MENU, new HttpUtils.HttpCallback() {
            @Override
            public void onResult() {
                if (success()) {
                    JSONObject data = parseData();
                    // Only the function field is cached; a failed request leaves any earlier
                    // cached menu in place.
                    SPUtil.putString("key_chat_menu", data.getString("function"));
                } else {
                    LogUtil.w("Load chat menu fail.");
                }
            }
        });
    }

    public void loadBannerList(){
        HttpUtils.request(RequestUrl.LOAD_BANNER_LIST, new HttpUtils.HttpCallback() {
            @Override
            public void onResult() {
                if (success()) {
                    JSONObject object = parseData();
                    // Posts the parsed data under 100008 without caching it.
                    MsgUtils.send(100008,object);
                } else {
                    LogUtil.w("Load chat menu fail.");
                }
            }
        });
    }


    /**
     * 获取设备Id
     */
    public String getDeviceId() {
        return AndroidUtils.getDeviceId();
    }

    /**
     * 请求反馈
     */
    public void loadFeedback(String chat) {
        // Location may be null, in which case latitude, longitude and city are sent as empty
        // strings.
        TencentLocation location = LocationManager.getLastLocation();
        // Falls back to 330100 when no city code is stored, for example after logout removes it.
        int cityCode = SPUtil.getInt("key_city_code", 330100);

        String lat = "";
        String lng = "";
        String city = "";
        if (location != null) {
            lat = String.valueOf(location.getLatitude());
            lng = String.valueOf(location.getLongitude());
            city = location.getCity();
        }

        // Unlike the account calls, failure posts a fixed message under 100001 rather than the
        // server's result, and no dialog is shown; uid is an empty string when no user is cached.
        HttpUtils.request(RequestUrl.CHAT_FEED_BACK, new HttpUtils.HttpCallback() {
            @Override
            public void onResult() {
                if (success()) {
                    JSONObject data = parseData();
                    MsgUtils.send(12003, data);
                } else {
                    MsgUtils.send(100001, "获取反馈失败,请重试.");
                }
            }
        }, new Param("userLatitude", lat)
                , new Param("userLongitude", lng)
                , new Param("userCityName", city)
                , new Param("cityCode", cityCode)
                , new Param("chat", chat)
                , new Param("uid", getUser() == null ? "" : getUser().getUid())
                , new Param("muid", getDeviceId())
                , new Param("mobDevice", 1)
        );
    }

    /**
     * 延伸事件链接点击
     */
    public void extClickUrl(int id) {
        // Reports a click on an extension link by its id; the outcome is only logged.
        HttpUtils.request(RequestUrl.EXT_CLICK, new HttpUtils.HttpCallback() {
            @Override
            public void onResult() {
                if (success()) {
                    LogUtil.d("ext click url success.");
                } else {
                    LogUtil.e("ext click url error.");
                }
            }
        }, new Param("id", id));
    }

    /**
     * 获取语音提示
     */
    public void loadVoiceTip() {
        HttpUtils.request(RequestUrl.LOAD_VOICE_TIP, new HttpUtils.HttpCallback() {
            @Override
            public void onResult() {
                if (success()) {
                    JSONObject data = parseData();
                    // The text field is stored as a string under key_voice_tip without being
                    // parsed.
                    String tipArray = data.getString("text");
                    SPUtil.putString("key_voice_tip", tipArray);
                } else {
                    LogUtil.w("Load voice tip fail.");
                }
            }
        });
    }

    /**
     * 处理请求结果，成功时发送数据，失败时发送错误信息
     */
    private void handleResult(int msgCode, HttpUtils.HttpCallback callback) {
        // Used by the send-code and password-change callbacks; 100001 carries the raw result so
        // listeners can show the server's failure.
        if (callback.success()) {
            JSONObject data = callback.parseData();

            MsgUtils.send(msgCode, data);
        } else {
            MsgUtils.send(100001, callback.getResult());
        }
    }

    /**
     * 显示加载框
     */
    private LoadingDialog showLoadingDialog(Context context, String message) {
        // Shown at once and returned so the request callback can cancel it.
        LoadingDialog dialog = new LoadingDialog(context, message);
        dialog.show();

        return dialog;
    }
}

/*
 * Each constant pairs an endpoint path with its HTTP method, and getUrl appends that path to a
 * server base read from a system property.
 */
package com.gartafen.quan;

/**
 * 接口地址。服务器地址取自系统属性 quan.api.url
 */
public enum RequestUrl {
    SEND_VCODE_REG("sms/sendRegCode", "post"),
    SEND_VCODE_FORGOT_PWD("sms/sendForgotPwdCode", "post"),
    CHECK_VCODE("sms/checkCode", "post"),
    LOGIN_NEW("user/login", "post"),
    SET_PWD_REG("user/register", "post"),
    SET_PWD_FORGOT_PWD("user/resetPwd", "post"),
    UPDATE_PWD("user/updatePwd", "post"),
    UPDATE_USERINFO("user/updateInfo", "post"),
    UPLOAD_AVATAR("user/uploadAvatar", "post"),
    BIND_THIRD_ACCOUNT("user/bindThird", "post"),
    FIRST_CHAT("chat/first", "post"),
    CHAT_FEED_BACK("chat/feedback", "post"),
    EXT_CLICK("chat/extClick", "post"),
    LOAD_HOME("config/home", "get"),
    LOAD_CHAT_MENU("config/chatMenu", "get"),
    LOAD_BANNER_LIST("config/banners", "get"),
    LOAD_SPLASH("config/splash", "get"),
    LOAD_VOICE_TIP("config/voiceTips", "get"),
    ACCESS_RECORD("stat/access", "post"),
    LOAD_CITY_CODE("city/code", "post");

    private final String action;
    private final String method;

    RequestUrl(String action, String method) {
        this.action = action;
        this.method = method;
    }

    public static String baseUrl() {
        // Read on every call rather than cached, so setting the property later changes every URL
        // built after that. The base must end with a slash because paths are appended to it
        // directly.
        return System.getProperty("quan.api.url", "http://localhost:8390/");
    }

    public String getUrl() {
        return baseUrl() + action;
    }

    public boolean isPost() {
        // Only the exact lowercase "post" counts; every constant here uses either "post" or "get".
        return "post".equals(method);
    }

    public String getMethod() {
        return method;
    }

    public String getAction() {
        return action;
    }
}

package com.gartafen.quan;

/**
 * 全局配置
 */
public class AppConfig {

    /** 用户信息已变化，界面需刷新 */
    public static boolean isUserChanged;

    /** 登录由网页发起，登录后回到网页 */
    public static boolean isWebLogin;

    /**
     * Each page URL is built from RequestUrl.baseUrl at call time, so a change to the server
     * property shows up in later calls.
     */
    public static String URL_INDEX() {
        return RequestUrl.baseUrl() + "h5/index.html";
    }

    public static String URL_QUAN() {
        return RequestUrl.baseUrl() + "h5/quan.html";
    }

    public static String URL_USER_CENTER() {
        return RequestUrl.baseUrl() + "h5/user.html";
    }
}

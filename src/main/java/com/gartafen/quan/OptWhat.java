/*
 * Maps message ids to readable names for logs. Ids are grouped by range: 11xxx account, 12xxx
 * chat, 13xxx city, 14xxx voice, and 1000xx app-wide events.
 */
package com.gartafen.quan;

/**
 * 消息名称，用于日志
 */
public class OptWhat {

    public static String getName(int what) {
        switch (what) {
            case 11001: return "LOGIN";
            case 11002: return "SEND_VCODE";
            case 11003: return "UPDATE_PWD";
            case 11004: return "SET_PWD";
            case 11005: return "CHECK_VCODE";
            case 11006: return "UPDATE_USERINFO";
            case 11007: return "UPLOAD_AVATAR";
            case 11008: return "BIND_THIRD_ACCOUNT";
            case 12001: return "REFRESH_CHAT";
            case 12002: return "SHOP_CLICK";
            case 12003: return "CHAT_FEED_BACK";
            case 12008: return "EXT_CHAT_CLICK";
            case 12009: return "EXT_CHAT";
            case 12010: return "VIDEO_CLICK";
            case 12011: return "TEXT_CLICK";
            case 13001: return "CITY_CLICK";
            case 13002: return "CITY_SEARCH_CANCEL";
            case 13003: return "CITY_LIST";
            case 14001: return "VOICE_ERROR";
            case 14002: return "VOICE_RESULT";
            case 100001: return "API_ERROR";
            case 100003: return "LOCATION";
            case 100004: return "HOME_LOADED";
            case 100005: return "TAKE_PIC";
            case 100006: return "SHARE";
            case 100007: return "NETWORK_CHANGE";
            case 100008: return "BANNER_LOADED";
            case 100009: return "WEB_CALLBACK";
            // An unknown id comes back as its decimal text, for example 99 gives "99", so logging
            // never fails on a new id.
            default: return String.valueOf(what);
        }
    }
}

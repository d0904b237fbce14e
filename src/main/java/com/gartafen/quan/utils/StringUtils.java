/*
 * String helpers: one formats with a fixed Chinese locale, and one pretty-prints JSON with
 * fastjson.
 */
package com.gartafen.quan.utils;

import com.alibaba.fastjson.JSON;

import java.util.Locale;

public class StringUtils {

    public static String format(String format, Object... args) {
        return String.format(Locale.CHINA, format, args);
    }

    /**
     * 格式化 JSON 以便阅读，非 JSON 原样返回
     */
    public static String formatJson(String json) {
        try {
            // Invalid JSON makes parse throw a runtime exception, so the input comes back
            // unchanged.
            return JSON.toJSONString(JSON.parse(json), true);
        } catch (RuntimeException e) {
            return json;
        }
    }
}

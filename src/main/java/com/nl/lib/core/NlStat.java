/*
 * Reports an app-start or registration event to the stats server when the device is online. stat
 * skips a start report once one has succeeded, reads the channel from the nl_channel manifest
 * meta-data, and decides from the phone-state permission whether device identifiers may be read.
 * uploadData then builds the JSON payload and posts it asynchronously. When a start report gets a
 * reply whose recode is "10000", it stores the current time, and later start calls return early.
 */
package com.nl.lib.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.nl.lib.common.GsonUtils;
import com.nl.lib.common.SharedPreferencesUtils;
import com.nl.lib.common.SystemUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NlStat {
    public static String ACTIVITY_CODE = "0";//启动
    public static String REGISTER_CODE = "1";//注册

    public static void stat(Context context) {
        stat(context, ACTIVITY_CODE);
    }

    public static void stat(Context context, String code) {
        if (SystemUtil.isNetWorkConnected(context)) {
            //上报 启动
            if (ACTIVITY_CODE == code) {
                // A nonzero stored activity time is written only by the success path in the
                // response callback below, so a start report is sent at most until one succeeds.
                if (0L != SharedPreferencesUtils.getActivityTime(context)) {
                    return;
                }
            }

            String channelCode = SystemUtil.getMetaData(context, "nl_channel");//渠道号

            // Without a channel value nothing is uploaded at all.
            if (!TextUtils.isEmpty(channelCode)) {
                // Before Android 6.0, permissions are granted at install time, so identifiers are
                // read without a runtime check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int checkResult = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                    if (checkResult != PackageManager.PERMISSION_GRANTED) {//没权限上报
                        uploadData(context, code, channelCode, false);
                    } else {//有权限上报
                        uploadData(context, code, channelCode, true);
                    }
                } else {
                    uploadData(context, code, channelCode, true);
                }
            }
        }
    }

    /**
     * IMEI, IP and phone number stay empty strings unless isHasPermission is true, while deviceId,
     * the MD5 of the local MAC address, is sent in either case.
     */
    private static void uploadData(final Context context, final String code, String channelCode, boolean isHasPermission) {
        PackageInfo packageInfo = SystemUtil.getCurAppInfo(context);
        String appId = packageInfo.packageName;
        String version = packageInfo.versionName;
        String equuid = "";
        String userIp = "";
        String mobile = "";
        if (isHasPermission) {
            equuid = SystemUtil.getDeviceIMEI(context);//IMEI
            userIp = SystemUtil.getLocalIpAddress();//IP
            mobile = SystemUtil.getPhoneNumber(context);//手机号码
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("code", code);
        jsonObject.addProperty("appid", appId);
        jsonObject.addProperty("version", version);
        jsonObject.addProperty("channel_code", channelCode);
        jsonObject.addProperty("equuid", equuid);
        jsonObject.addProperty("ip", userIp);
        jsonObject.addProperty("mobile", mobile);
        String deviceId = SystemUtil.md5(SystemUtil.getLocalMacAddress(context));
        jsonObject.addProperty("deviceId", deviceId);

        // enqueue sends the request in the background and returns at once; the outcome only
        // arrives later in one of the callbacks below.
        Call<String> call = HttpUtil.getInstance().uploadDataPost(jsonObject.toString());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.d("NlStat onResponse", response.toString() + "    result = " + response.body());
                //上报启动
                if (!TextUtils.isEmpty(response.body()) && NlStat.ACTIVITY_CODE.equals(code)) {
                    JsonObject jsonResult = GsonUtils.stringToGson(response.body());
                    String recode = jsonResult.get("recode").getAsString();
                    //上报启动成功
                    if ("10000".equals(recode)) {
                        // This stored time is what makes later start calls to stat return early.
                        SharedPreferencesUtils.setActivityTime(System.currentTimeMillis(), context);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failure is only logged, so the stored activity time stays zero and the next
                // start call reports again.
                Log.e("NlStat onFailure", t.toString());
            }
        });
    }
}

/*
 * Keeps one process-wide holder for the latest Tencent map location fix and a city code looked up
 * on the backend. createLocation must run first to build the singleton, its request options and
 * its listener, because get() and every static method that uses it read that instance. A start
 * request, optionally after a runtime permission prompt, registers the listener. On its first
 * callback the listener stores the fix, broadcasts it, starts the city-code lookup and unregisters
 * itself. Results arrive asynchronously, so getLastLocation and getCityCode return null until the
 * matching callback has run.
 */
package com.gartafen.quan.manager;

import android.Manifest;
import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.gartafen.quan.App;
import com.gartafen.quan.RequestUrl;
import com.gartafen.quan.core.Param;
import com.gartafen.quan.permission.Acp;
import com.gartafen.quan.permission.AcpListener;
import com.gartafen.quan.utils.HttpUtils;
import com.gartafen.quan.utils.MsgUtils;
import com.gartafen.quan.utils.StringUtils;
import com.gartafen.quan.utils.TipUtil;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.List;

import org.xutils.common.util.LogUtil;

public class LocationManager {

    /**
     * Filled only from the backend response in requestCityCode, not from the fix's own city code,
     * and null until that call succeeds.
     */
    private Integer cityCode;

    /**
     * Epoch milliseconds of the last successful fix; it starts at 0, so the first startRequest
     * always passes the 30-second gate.
     */
    private long lastLocTime;
    private TencentLocation location;

    private static LocationManager manager;

    private TencentLocationRequest request;
    private TLocationListener listener;

    /**
     * Synchronized so that only one instance is ever built; later calls do nothing. The listener
     * is an inner-class instance, so the manager must exist before it can be created.
     */
    public static synchronized void createLocation() {
        if (manager == null) {
            manager = new LocationManager();
            manager.listener = manager.new TLocationListener();
            manager.initOption();
        }
    }

    public static LocationManager get() {
        return manager;
    }

    private void initOption() {
        request = TencentLocationRequest.create();

        request.setAllowCache(true);
        // A 1000 ms interval is set, but the listener unregisters after its first callback, so
        // each request yields a single fix attempt.
        request.setInterval(1000);
        request.setAllowDirection(false);
        request.setAllowGPS(true);
        request.setRequestLevel(3);
    }


    public static void startRequest() {
        // A new request is made only if the last successful fix is older than 30 seconds. Example:
        // with a fix at t, a call at t+20 s is skipped and a call at t+31 s registers again.
        // Failed fixes leave lastLocTime unchanged, so they never block a retry.
        if (System.currentTimeMillis() - get().lastLocTime > 30000) {
            TencentLocationManager locationManager = TencentLocationManager.getInstance(App.get());
            int error = locationManager.requestLocationUpdates(get().request, get().listener);
            // A non-zero code means registration failed; it is only logged.
            if (error != 0) {
                LogUtil.e("Location error. code = " + error);
            }
        }
    }

    /**
     * Asks for the listed runtime permissions first. Only if they are granted does it go on to the
     * throttled request; on denial it shows a toast and closes the calling activity.
     */
    public static void startRequest(Activity activity) {
        Acp.request(activity, new AcpListener() {
                    @Override
                    public void onGranted() {
                        startRequest();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        TipUtil.showShort("授权失败,该功能无法使用.");
                        activity.finish();
                    }
                },
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static TencentLocation getLastLocation() {
        return get().location;
    }

    public static Integer getCityCode() {
        return get().cityCode;
    }

    private void stopRequest() {
        TencentLocationManager locationManager = TencentLocationManager.getInstance(App.get());
        locationManager.removeUpdates(listener);
    }

    /**
     * Asynchronous; the field is overwritten only on success, so a failed lookup keeps the
     * previous city's code.
     */
    private void requestCityCode(String cityName) {
        HttpUtils.request(RequestUrl.LOAD_CITY_CODE, new HttpUtils.HttpCallback() {
            @Override
            public void onResult() {
                if (success()) {
                    JSONObject data = parseData();
                    cityCode = data.getInteger("cityCode");
                } else {
                    LogUtil.w("Request cityCode fail.");
                }
            }
        }, new Param("cityName", cityName));
    }

    private class TLocationListener implements TencentLocationListener {

        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int errNo, String reason) {
            if (errNo == 0) {
                lastLocTime = System.currentTimeMillis();
                location = tencentLocation;
                LogUtil.d(StringUtils.format("Location success. lat = %f, lng = %f, city = %s, cityCode = %s",
                        location.getLatitude(),
                        location.getLongitude(),
                        location.getCity(), location.getCityCode()));
                // Runs a backend city-code lookup on every successful fix, then broadcasts message
                // 100003 carrying the fix. Receivers can therefore see the new fix before cityCode
                // has been updated.
                requestCityCode(location.getCity());
                MsgUtils.send(100003, tencentLocation);
            } else {
                LogUtil.w("Location fail.");
            }
            // Runs on both success and failure, so every registration gets one callback.
            stopRequest();
        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {
        }
    }
}

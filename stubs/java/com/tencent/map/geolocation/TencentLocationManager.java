/*
 * Stand-in for the Tencent location SDK (not served here). There is no GPS or network locating:
 * a request reports, on the main thread, the location a caller has set with setLocation, or error
 * 404 while none is set.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class TencentLocationManager {
    public static final int ERROR_UNKNOWN = 404;

    private static final TencentLocationManager instance = new TencentLocationManager();
    private static volatile TencentLocation location;

    private final Set<TencentLocationListener> listeners = new CopyOnWriteArraySet<>();

    public static TencentLocationManager getInstance(Context context) {
        return instance;
    }

    /** Stand-in only: the place this device is at, reported to later requests. */
    public static void setLocation(final double lat, final double lng, final String city, final String cityCode) {
        location = new TencentLocation() {
            public double getLatitude() { return lat; }
            public double getLongitude() { return lng; }
            public String getCity() { return city; }
            public String getCityCode() { return cityCode; }
        };
    }

    /**
     * Reports one fix per call; the Tencent SDK keeps reporting at the request's interval until
     * removeUpdates.
     */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        listeners.add(listener);
        final TencentLocation fix = location;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onLocationChanged(fix, fix == null ? ERROR_UNKNOWN : 0, fix == null ? "no location" : "OK");
                }
            }
        });
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        listeners.remove(listener);
    }
}

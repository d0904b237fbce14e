/* Stand-in for the Tencent location SDK (not served here): a location fix. */
package com.tencent.map.geolocation;

public interface TencentLocation {
    double getLatitude();

    double getLongitude();

    String getCity();

    String getCityCode();
}

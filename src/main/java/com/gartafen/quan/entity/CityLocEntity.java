/*
 * Represents a located city: coordinates, a name and a numeric city code derived from that name.
 * setName stores the name and immediately resolves the code through getCityCode, which reads the
 * bundled city.json asset, so setName does asset I/O on the caller's thread. If the name is empty,
 * the asset can't be read or is empty, or no entry matches, both the code and the name are reset
 * to the default city.
 */
package com.gartafen.quan.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.gartafen.quan.core.BaseVO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.xutils.common.util.IOUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class CityLocEntity extends BaseVO {

    private double lat = -1;
    private double lng = -1;
    private String name;
    private int cityCode;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // Must run after the assignment above, because getCityCode may overwrite this.name with
        // the default.
        this.cityCode = getCityCode(name);
    }

    /**
     * 获取城市的ID，找不到时回退到杭州
     *
     * @param name 城市名称
     * @return 城市ID
     */
    private int getCityCode(String name) {
        String json;
        int def = 330100; // 杭州

        if (TextUtils.isEmpty(name)) {
            this.name = "杭州";
            return def;
        }

        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            InputStream inputStream = x.app().getAssets().open("city.json");
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException ex) {
            LogUtil.e("read city.json error.", ex);
            this.name = "杭州";
            return def;
        } finally {
            IOUtil.closeQuietly(reader);
        }

        if (builder.length() <= 0) {
            this.name = "杭州";
            return def;
        }

        json = builder.toString();
        List<CityEntity> cityList = JSON.parseArray(json, CityEntity.class);
        int size = cityList == null ? 0 : cityList.size();
        for (int i = 0; i < size; i++) {
            CityEntity city = cityList.get(i);
            // Matches the exact entry name, or the entry name plus the suffix 市. A name given with
            // or without 市 therefore resolves to the same code.
            if (name.equals(city.getName()) || name.equals(city.getName() + "市")) {
                return city.getCityCode();
            }
        }

        this.name = "杭州";
        return def;
    }

    public int getCityCode() {
        return cityCode;
    }

    /**
     * Sets the code alone; name is not changed to match.
     */
    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}

/*
 * Holds one city from the city list. Its view type is idx, so a list adapter can show letter
 * headers and plain rows with different holders.
 */
package com.gartafen.quan.entity;

import com.gartafen.quan.core.BaseVO;

/**
 * 城市 (assets/city.json)。idx 2 为字母分组首项，3 为普通项
 */
public class CityEntity extends BaseVO {

    private String name;
    private String letter;
    private int cityCode;
    private int isHot;
    /**
     * Defaults to 3, a plain row, and setIdx(2) marks the first city of a letter group.
     */
    private int idx = 3;
    private boolean last;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public int getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    /**
     * 大于0为热门城市，值为热门排序
     */
    public int getIsHot() {
        return isHot;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    /**
     * An isHot of zero or less means the city is not hot.
     */
    public boolean isHot() {
        return isHot > 0;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    @Override
    public int getViewType() {
        return idx;
    }
}

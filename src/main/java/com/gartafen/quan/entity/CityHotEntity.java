/*
 * Carries a list of cities as a single list item that always reports view type 1.
 */
package com.gartafen.quan.entity;

import com.gartafen.quan.core.BaseVO;

import java.util.ArrayList;

public class CityHotEntity extends BaseVO {

    private ArrayList<CityEntity> cityList;

    public ArrayList<CityEntity> getCityList() {
        return cityList;
    }

    public void setCityList(ArrayList<CityEntity> cityList) {
        this.cityList = cityList;
    }

    @Override
    public int getViewType() {
        return 1;
    }
}

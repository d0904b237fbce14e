/*
 * Holds a recommended shop: its name, info text, thumbnail image URL and shop page URL. Every
 * field starts null and is set through setters. getViewType always returns 0, so in
 * NLRecyclerAdapter every shop uses the type-0 holder or the default holder.
 */
package com.gartafen.quan.entity;

import com.gartafen.quan.core.BaseVO;

/**
 * 聊天推荐的商户
 */
public class ShopEntity extends BaseVO {

    private String shopName;
    private String shopInfo;
    private String thumbnail;
    private String shopUrl;

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopInfo() {
        return shopInfo;
    }

    public void setShopInfo(String shopInfo) {
        this.shopInfo = shopInfo;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getShopUrl() {
        return shopUrl;
    }

    public void setShopUrl(String shopUrl) {
        this.shopUrl = shopUrl;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}

/*
 * Holds a recommended credit card: its title text, an info line, an image URL and the URL of its
 * page. Every field starts null and is filled by setters. getViewType is always 0, so every card
 * binds with one holder type.
 */
package com.gartafen.quan.entity;

import com.gartafen.quan.core.BaseVO;

/**
 * 聊天推荐的信用卡
 */
public class CreditCardEntity extends BaseVO {

    private String text;
    private String info;
    private String picUrl;
    private String url;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}

/*
 * Holds the text and image URL of one card. getViewType returns 0, so NLRecyclerAdapter uses its
 * type-0 holder, or its default holder when none is added.
 */
package com.gartafen.quan.entity;

import com.gartafen.quan.core.BaseVO;

/**
 * 聊天卡片：文字与图片
 */
public class CardEntity extends BaseVO {

    private String text;
    private String picUrl;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}

/*
 * Holds one chat text and its index, both fixed at construction, with last as the only mutable
 * flag. getViewType is always 0, so every item shares one holder.
 */
package com.gartafen.quan.entity;

import com.gartafen.quan.core.BaseVO;

/**
 * 聊天文本列表中的一项
 */
public class ChatTextEntity extends BaseVO {

    private final int idx;
    private final String text;
    private boolean last;

    public ChatTextEntity(int idx, String text) {
        this.idx = idx;
        this.text = text;
    }

    public int getIdx() {
        return idx;
    }

    public String getText() {
        return text;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}

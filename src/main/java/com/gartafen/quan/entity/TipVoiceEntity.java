/*
 * Holds one voice tip string, fixed at construction, and its view type is always 0.
 */
package com.gartafen.quan.entity;

import com.gartafen.quan.core.BaseVO;

/**
 * 语音提示语
 */
public class TipVoiceEntity extends BaseVO {

    private final String tip;

    public TipVoiceEntity(String tip) {
        this.tip = tip;
    }

    public String getTip() {
        return tip;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}

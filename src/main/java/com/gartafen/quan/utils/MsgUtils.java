/*
 * Posts the message id and its data as a DataCourier on the default EventBus.
 */
package com.gartafen.quan.utils;

import com.gartafen.quan.core.DataCourier;

import org.greenrobot.eventbus.EventBus;

/**
 * 发送消息，由 @SwitchCase 方法接收
 */
public class MsgUtils {

    public static void send(int what, Object... data) {
        EventBus.getDefault().post(new DataCourier(what, data));
    }
}

/*
 * On every network broadcast, sends message 100007 (NETWORK_CHANGE in OptWhat) carrying whether
 * the device is now connected.
 */
package com.gartafen.quan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gartafen.quan.utils.MsgUtils;
import com.gartafen.quan.utils.NetUtils;

/**
 * 网络变化监听，发送 100007 (是否已连接)
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MsgUtils.send(100007, NetUtils.isConnected());
    }
}

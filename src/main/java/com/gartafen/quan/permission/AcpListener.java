package com.gartafen.quan.permission;

import java.util.List;

/**
 * 权限申请状态监听接口
 */
public interface AcpListener {
    /**
     * 申请通过
     */
    void onGranted();

    /**
     * 拒绝权限申请
     *
     * @param permissions 拒绝权限列表
     */
    void onDenied(List<String> permissions);
}

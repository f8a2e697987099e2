package com.talnodex.library.utils;

/**
 * 权限检查回调
 */
public interface PermissionCallback {

    /**
     * 权限已授予
     */
    void permissionGranted();

    /**
     * 权限被拒绝
     */
    void permissionDenial();

}

/*
 * Callback that receives the result of a permission request as a boolean.
 */
package com.zenberix;

/**
 * 权限申请回调
 **/
public interface RequestPermissionCallback {

    void onPermissionSuccess(boolean isApply);

}

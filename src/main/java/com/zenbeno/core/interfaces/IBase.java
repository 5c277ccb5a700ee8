/*
 * Lifecycle hooks for setup steps and for starting or stopping loading.
 */
package com.zenbeno.core.interfaces;

public interface IBase {
    void initEvent();

    void initData();

    void initView();

    void initLogics();

    void startLoading();

    void stopLoading();

}

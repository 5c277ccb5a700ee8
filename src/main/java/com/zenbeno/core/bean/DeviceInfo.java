package com.zenbeno.core.bean;

/**
 * A device bound to the account, as listed in the login response (LoginBean.kedList); its
 * deviceSn is the bracelet address kept by AppSP.
 */
public class DeviceInfo extends BaseBean {

    private static final long serialVersionUID = 1L;

}

/*
 * Common base that gives server records an id and a deviceSn and pins its serialization version.
 */
package com.zenbeno.core.bean;

import java.io.Serializable;

/**
 * 功能描述：实体类基类
 */
public class BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;
    public int id;
    public String deviceSn;

}

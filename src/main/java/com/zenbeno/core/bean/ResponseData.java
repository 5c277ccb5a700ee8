/*
 * Common wrapper for network replies: a status code, a message and an untyped data payload. Gson
 * accepts the payload under either the data key or the ret key and writes it back as data.
 */
package com.zenbeno.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 说明：请求网络返回数据的公用的接收实体类
 */
public class ResponseData implements Serializable {

	public String code;  //表示返回信息的状态
    public String msg; //说明信息的详细描述

    //字段名为 data 或 ret
    @SerializedName(value = "data", alternate = { "ret" })
    public Object data;

    @Override
    public String toString() {
        return "ResponseData{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}

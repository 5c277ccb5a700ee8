package com.zenbeno.bracelet.bean

import java.io.Serializable

/**
 ***  Title:温度
 **/
data class TempDetailBean(
    val list: List<TempValueBean>?,
    val info: TempInfoBean?
) : Serializable

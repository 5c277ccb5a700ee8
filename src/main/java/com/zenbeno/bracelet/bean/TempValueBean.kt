package com.zenbeno.bracelet.bean

import java.io.Serializable

/**
 ***  Title:温度数值
 **/
data class TempValueBean(val temperature: String?, val time: String) : Serializable

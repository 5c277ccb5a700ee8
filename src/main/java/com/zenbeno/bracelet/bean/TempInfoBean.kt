package com.zenbeno.bracelet.bean

import java.io.Serializable

/**
 ***  Title:温度详情
 **/
data class TempInfoBean(val min: String?, val max: String?, val avg: String?) : Serializable

package com.zenbeno.bracelet.bean

/**
 * 心率模式标题数据
 */
data class HeartModelItem(val iconId:Int,val title:String)

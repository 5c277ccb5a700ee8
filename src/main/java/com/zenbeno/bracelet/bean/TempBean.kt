package com.zenbeno.bracelet.bean

/**
 * 温度数据
 * @property temperature String?
 * @constructor
 */
data class TempBean (
    val temperature : String?
)

/*
 * Groups one device's heart, blood, sleep, step and sport records under its deviceSn. Each list
 * starts empty, and because the lists are var, each can be swapped for another.
 */
package com.zenbeno.core.bean

data class BleUploadBean constructor(
    // 标识
    val deviceSn: String,
    // 心率
    var heart: ArrayList<HeartBean> = ArrayList(),
    // 血压
    var blood: ArrayList<BloodBean> = ArrayList(),
    // 睡眠
    var sleep: ArrayList<SleepBean> = ArrayList(),
    // 步数
    var step: ArrayList<StepBean> = ArrayList(),
    // 运动
    var sport: ArrayList<SportBean> = ArrayList()
)

/*
 * Holds the string keys used for logged click events. Every key's value is exactly its own
 * constant name, so the name and the recorded key always match. Changing a value changes the key
 * that gets recorded, even when the constant keeps its name.
 */
package com.zenbeno.core.base

/**
 * 上传数据拓展
 */
object LoggerEventExt {
    //Debug
    private const val isDebug = false

    /**
     * Key for a click on find.
     */
    const val EVENT_NAME_CLICK_FIND = "EVENT_NAME_CLICK_FIND"

    /**
     * 点击语言
     */
    const val EVENT_NAME_CLICK_LANGUAGE = "EVENT_NAME_CLICK_LANGUAGE"

    /**
     * 点击单位
     */
    const val EVENT_NAME_CLICK_UNIT = "EVENT_NAME_CLICK_UNIT"

    /**
     * 点击FAQ
     */
    const val EVENT_NAME_CLICK_FAQ = "EVENT_NAME_CLICK_FAQ"

    /**
     * 点击退出登陆
     */
    const val EVENT_NAME_CLICK_LOGOUT = "EVENT_NAME_CLICK_LOGOUT"

    /**
     * 点击账号
     */
    const val EVENT_NAME_CLICK_ACCOUNT = "EVENT_NAME_CLICK_ACCOUNT"

    /**
     * 点击绑定
     */
    const val EVENT_NAME_CLICK_BIND = "EVENT_NAME_CLICK_BIND"
    /**
     * 点击绑定成功
     */
    const val EVENT_NAME_CLICK_BIND_SUCCESS = "EVENT_NAME_CLICK_BIND_SUCCESS"
    /**
     * 点击解绑
     */
    const val EVENT_NAME_CLICK_UNBIND = "EVENT_NAME_CLICK_UNBIND"

    /**
     * 测量页面开关
     */
    const val EVENT_NAME_CLICK_SWITCH = "EVENT_NAME_CLICK_SWITCH"

    /**
     * 测量心率
     */
    const val EVENT_NAME_CLICK_HEART = "EVENT_NAME_CLICK_HEART"

    /**
     * 测量血压
     */
    const val EVENT_NAME_CLICK_BLOOD = "EVENT_NAME_CLICK_BLOOD"

    /**
     * Key for a click on family.
     */
    const val EVENT_NAME_CLICK_FAMILY = "EVENT_NAME_CLICK_FAMILY"

    /**
     * 测量界面
     */
    const val EVENT_NAME_CLICK_HEALTH = "EVENT_NAME_CLICK_HEALTH"

    /**
     * 进入chat
     */
    const val EVENT_NAME_CLICK_CHAT = "EVENT_NAME_CLICK_CHAT"

    /**
     * Key for a click on sport.
     */
    const val EVENT_NAME_CLICK_SPORT = "EVENT_NAME_CLICK_SPORT"

    /**
     * 点击发起SOS
     */
    const val EVENT_NAME_CLICK_SOS = "EVENT_NAME_CLICK_SOS"

    /**
     * Key for a click on remind.
     */
    const val EVENT_NAME_CLICK_REMIND = "EVENT_NAME_CLICK_REMIND"

    /**
     * Key for a click on goal.
     */
    const val EVENT_NAME_CLICK_GOAL = "EVENT_NAME_CLICK_GOAL"

    /**
     * Key for a click on clock.
     */
    const val EVENT_NAME_CLICK_CLOCK = "EVENT_NAME_CLICK_CLOCK"

    /**
     * Key for a click on step.
     */
    const val EVENT_NAME_CLICK_STEP = "EVENT_NAME_CLICK_STEP"

    /**
     * Key for a click on sleep.
     */
    const val EVENT_NAME_CLICK_SLEEP = "EVENT_NAME_CLICK_SLEEP"

    /**
     * Key for a click on sitting.
     */
    const val EVENT_NAME_CLICK_SITTING = "EVENT_NAME_CLICK_SITTING"

    /**
     * 点击关于界面
     */
    const val EVENT_NAME_CLICK_ABOUT = "EVENT_NAME_CLICK_ABOUT"


}

package com.zenbeno.bracelet.bean

import java.io.Serializable

/**
 * 历史记录的步数数据
 * @property list MutableList<StepValueBean>?
 * @property info StepInfoBean?
 * @constructor
 */
data class StepDetailBean(
    val list: MutableList<StepValueBean>?,
    val info: StepInfoBean?
):Serializable

package com.zenbeno.bracelet.bean

import java.io.Serializable

/**
 * 步数历史记录
 * @property step Float
 * @property time String
 * @property distance String?
 * @property calorie String
 * @property targetStep String
 * @constructor
 */
data class StepValueBean(
    val step: Float,
    val time: String,
    val distance: String?,
    val calorie: String,
    val targetStep: String
): Serializable

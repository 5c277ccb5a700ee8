/*
 * Serializable summary of step, distance and calorie sums and averages.
 */
package com.zenbeno.bracelet.bean

import java.io.Serializable

data class StepInfoBean(
    val sumCalorie: Int,
    val avgDistance: Int,
    val avgStep: Int,
    val sumStep: Int,
    val sumDistance: Int,
    val avgCalorie: Int
):Serializable

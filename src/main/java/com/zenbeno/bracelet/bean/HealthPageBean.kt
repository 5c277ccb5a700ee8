/*
 * Serializable page payload grouping sleep entries, three blood readings and an activity summary.
 */
package com.zenbeno.bracelet.bean

import java.io.Serializable

/**
 * Every field is nullable, so callers must handle each section being absent independently.
 */
data class HealthPageBean(val sleep:MutableList<SleepValueBean>?,val minBlood:BloodValueBean?,
                          val maxBlood:BloodValueBean?,val avgBlood:BloodValueBean?,
                          val health:HealthInfoBean?):Serializable

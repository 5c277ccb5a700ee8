/*
 * Serializable page payload holding one nullable entry per metric instead of lists or min/max
 * triples.
 */
package com.zenbeno.bracelet.bean

import java.io.Serializable

/**
 * Each of the seven fields may be null on its own, and sportInfo reuses the StepValueBean type.
 */
data class HealthPageBeanV2(val stepInfo:HealthInfoBean?,val heartInfo:HeartValueBean?,
                            val sleepInfo:SleepValueBean?,val sportInfo:StepValueBean?,
                            val bloodInfo:BloodValueBean?,val spoInfo:OxygenValueBean?,
                            val temperatureInfo:TempBean?):Serializable

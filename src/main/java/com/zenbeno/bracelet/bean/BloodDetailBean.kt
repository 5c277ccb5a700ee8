/*
 * Serializable blood pressure summary with nullable min, max and average readings plus an optional
 * reading list.
 */
package com.zenbeno.bracelet.bean

import java.io.Serializable

data class BloodDetailBean(val min:BloodValueBean?,val max:BloodValueBean?,val avg:BloodValueBean?,val list:MutableList<BloodValueBean>?):Serializable

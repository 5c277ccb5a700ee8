/*
 * One serializable blood pressure reading, with diastolic and systolic as integers and its time
 * kept as a string.
 */
package com.zenbeno.bracelet.bean

import java.io.Serializable

data class BloodValueBean(val diastolic:Int,val systolic:Int,val time:String):Serializable

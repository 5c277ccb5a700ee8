/*
 * Serializable daily activity and heart rate summary held entirely as integers; units are not
 * fixed by this code.
 */
package com.zenbeno.bracelet.bean

import java.io.Serializable

/**
 * Step, sport and heart figures sit beside targetStep, so step progress can be compared against
 * it.
 */
data class HealthInfoBean(val stepCalorie:Int,val stepDistance:Int,val sportDistance:Int,
                          val step:Int,val sportCalorie:Int,val heartMax:Int,val targetStep:Int,
                          val heartAvg:Int,val heartMin:Int,val sportTimeLength:Int) :
    Serializable

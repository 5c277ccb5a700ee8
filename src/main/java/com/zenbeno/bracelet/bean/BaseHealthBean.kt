/*
 * Generic serializable response envelope pairing a message and an integer code with a payload
 * whose type is chosen per use.
 */
package com.zenbeno.bracelet.bean

import java.io.Serializable

data class BaseHealthBean<T>(val msg:String,val code:Int,val data:T):Serializable

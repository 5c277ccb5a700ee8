/*
 * Reconnects by delegating to BraceletHelper.connect with the given context.
 */
package com.zenbeno.core.bracelet

import android.content.Context

suspend fun reConnect(context: Context) {
    BraceletHelper.connect(context)
}

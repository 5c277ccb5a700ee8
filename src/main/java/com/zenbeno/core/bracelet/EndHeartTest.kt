/*
 * Suspends until the adapter's s5EndHeartTest call returns, yielding nothing.
 */
package com.zenbeno.core.bracelet

suspend fun endHeartTest() {
    BraceletAdapter.getInstance().s5EndHeartTest()
}

/*
 * Asks the shared bracelet adapter to begin a heart-rate measurement.
 */
package com.zenbeno.core.bracelet

/**
 * 启动心率检测
 */
suspend fun startHeartTest() {
    BraceletAdapter.getInstance().s5StartHeartTest()
}

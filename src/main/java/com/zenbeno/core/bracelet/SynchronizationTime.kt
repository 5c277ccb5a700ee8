/*
 * Asks the shared bracelet adapter to push the system time to the bracelet.
 */
package com.zenbeno.core.bracelet

/**
 * 将系统时间同步到手环中
 */
suspend fun synchronizationTime() {
    BraceletAdapter.getInstance().s5SynchronizationTime()
}

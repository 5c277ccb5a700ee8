/*
 * Stages of a connection attempt, reported by the device list adapter.
 */
package com.pelreren.litefamily.ui.braceletbinding.fragment

enum class ConnectState {
    START, SUCCESS, FAILED
}

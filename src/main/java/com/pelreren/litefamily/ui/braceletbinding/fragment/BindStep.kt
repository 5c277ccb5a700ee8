package com.pelreren.litefamily.ui.braceletbinding.fragment

/**
 * Screen state of the bracelet list; updateScan shows one layout group per step.
 */
enum class BindStep {
    SCANNING, //扫描中
    STOP_SCANNING, //停止扫描
    SCAN_COMPLETE, //查找到设备
    CONNECT_FAILED// 连接失败
}

/*
 * Declares the header and loading actions a host offers, which BaseFragment takes from the Context
 * it attaches to.
 */
package com.pelreren.litefamily.ui.setting.alarm.fragment

interface BaseCallback {
    fun startLoading()

    fun stopLoading()

    fun updateTitle(title: String)

    fun leftBtnVisibility(visible: Int)

    fun hideHead(hide: Boolean)

    fun hideRightBtn()

    fun onRightClicked(title: String, callback: () -> Unit)

    fun doFinish()
}

/*
 * Gives the setting fragments their host callbacks and an optional layout-driven view. onAttach
 * casts the host Context to each callback interface it implements. onCreateView inflates layout()
 * and calls initView when a subclass returns a non-zero layout id.
 */
package com.pelreren.litefamily.ui.setting.alarm.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.pelreren.litefamily.login.LoginCallback
import com.pelreren.litefamily.ui.braceletbinding.BluetoothCallback
import com.pelreren.litefamily.ui.setting.LongSitCallback
import com.pelreren.litefamily.ui.setting.alarm.AlarmCallback

open class BaseFragment : Fragment() {

    /**
     * Each callback field stays unset unless the host implements its interface, and reading it
     * then throws UninitializedPropertyAccessException.
     */
    lateinit var longSitCallback: LongSitCallback

    lateinit var callback: AlarmCallback

    lateinit var loginCallback: LoginCallback

    lateinit var bluetoothCallback: BluetoothCallback

    lateinit var baseCallback: BaseCallback

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseCallback) {
            baseCallback = context
            baseCallback.leftBtnVisibility(View.VISIBLE)
        }
        // Only the first match in this chain is kept: a host implementing both AlarmCallback and
        // LoginCallback sets callback alone, and canBack is not set.
        if (context is AlarmCallback) {
            callback = context
        } else if (context is LongSitCallback) {
            longSitCallback = context
        } else if (context is BluetoothCallback) {
            bluetoothCallback = context
        } else if (context is LoginCallback) {
            loginCallback = context
            loginCallback.canBack = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        var view: View? = null
        // A layout() of 0 falls back to Fragment's default view; hideHead(false) runs only for
        // inflated layouts and relies on baseCallback having been set in onAttach.
        if (layout() != 0) {
            view = inflater.inflate(layout(), container, false)
            baseCallback.hideHead(false)
            initView(view)
        } else {
            view = super.onCreateView(inflater, container, savedInstanceState)
        }
        return view;
    }

    open fun initView(view: View) {}

    /**
     * Subclasses return a layout resource id here, and the default 0 keeps the plain Fragment
     * behaviour.
     */
    open fun layout(): Int {
        return 0
    }
}

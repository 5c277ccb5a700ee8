package com.pelreren.litefamily.ui.braceletbinding.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.Navigation
import com.pelreren.litefamily.ui.setting.alarm.fragment.BaseFragment
import com.htstar.cnked.R
import com.zenbeno.core.bracelet.BraceletHelper
import com.zenbeno.core.util.NewPopupViewUtil

class BleTypeFragment : BaseFragment() {


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_ble_type, container, false);
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bluetoothCallback.addListener {
        }
        // When bluetooth is on, tapping goes straight to scanning; otherwise the user is asked to
        // switch it on first.
        this.view!!.findViewById<View>(com.lorvatix.cnfamily.R.id.view_1).setOnClickListener { clicked ->
            if (BraceletHelper.isBluetoothOpen()) {

                val controller = Navigation.findNavController(clicked)
                controller.navigate(R.id.action_scan_ble)
            } else {
                NewPopupViewUtil.showHintDialog(
                    requireContext(), view, requireContext().getString(com.zenbeno.core.R.string.bluetooth_hint)
                ) {
                    if (it) {
                        activity?.let {
                            // Only runs if the user agreed in the hint dialog.
                            BraceletHelper.openBluetooth(it)
                        }
                        // navigate to the scan page once bluetooth has been switched on
                        bluetoothCallback.addListener(listener)
                    }
                }
            }

        }

    }

    /**
     * Pairs with the addListener(listener) call made in the hint dialog; removed with the view, so
     * a later Bluetooth change on the scan page does not navigate from there.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        bluetoothCallback.removeListener(listener)
    }

    /**
     * Kept as a property so onDestroyView removes the same instance. A false value is ignored, and
     * nothing happens once detached from the activity.
     */
    val listener: (Boolean) -> Unit = {
        if (it) {
            val activity = this.activity
            if (activity != null) {
                Navigation.findNavController(activity, R.id.fragment).navigate(R.id.action_scan_ble)
            }
        }
    }

}

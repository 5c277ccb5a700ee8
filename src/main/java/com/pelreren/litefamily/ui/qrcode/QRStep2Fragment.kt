/*
 * Second step of the QR setup. It builds a QR image file for the device's unique code off the main
 * thread, then shows that image and the code as text. initView starts this work, and qrJob holds
 * its Job so onDestroyView can cancel it. The finish button passes closing to the base callback.
 */
package com.pelreren.litefamily.ui.qrcode

import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.lorvatix.cnfamily.R
import com.pelreren.litefamily.ui.setting.alarm.fragment.BaseFragment
import com.zenbeno.core.util.QRCodeUtil
import com.zenbeno.core.util.Utils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QRStep2Fragment : BaseFragment() {
    private var qrJob: Job? = null

    override fun initView(view: View) {
        super.initView(view)

        createQRcode(view)

        view.findViewById<View>(R.id.finishBtn).setOnClickListener {
            baseCallback.doFinish()
        }
    }



    /**
     * Uses the app's external files directory when external storage is mounted and that directory
     * resolves. Otherwise it uses the internal filesDir, and it returns null when the fragment has
     * no context.
     */
    private fun getFileRoot(): String? {
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            context?.getExternalFilesDir(null)?.absolutePath?.let { return it }
        }
        // 没外存就使用内存存储
        return context?.filesDir?.absolutePath
    }

    private fun createQRcode(view: View) {
        val code = Utils.getUniqueCode()
        // The file name is the code plus .jpg under that root, so a code X is written to
        // <root>/X.jpg.
        val path = getFileRoot() + File.separator + code + ".jpg";
        // Encoding and writing the image run on IO. Every view update switches back to Main;
        // onDestroyView cancels those still to come.
        qrJob = CoroutineScope(Dispatchers.IO).launch {
            val success = QRCodeUtil.createQRImage(Utils.getUniqueCode(),400,400,null,path)
            // When the write fails, nothing is shown: the image view keeps its layout content and
            // the ID text stays unset.
            if (!success) {
                return@launch
            }

            withContext(Dispatchers.Main) {
                Glide.with(requireActivity()).
                load(path)
                    .placeholder(com.zenbeno.core.R.drawable.img_lite_qr_code)
                    .dontAnimate()
                    .error(com.zenbeno.core.R.drawable.img_lite_qr_code)
                    .into(view.findViewById<ImageView>(R.id.qrCodeImg))
            }

            withContext(Dispatchers.Main) {
                val textView = getView()!!.findViewById<TextView>(R.id.idText)
                textView.text = "ID:$code"
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        qrJob?.cancel()
    }

    override fun layout(): Int {
        return com.htstar.cnked.R.layout.layout_qrcode_step_2
    }
}

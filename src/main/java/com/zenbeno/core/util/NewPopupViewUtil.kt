/*
 * Builds pop-up pickers and confirm prompts that appear at the bottom of the screen, anchored to a
 * given parent view. Each public method inflates its layout and wraps it with getPopupWindow. It
 * then fills in the wheels or text, wires OK and Cancel so both dismiss the window, and shows it
 * against parentView. No state is kept between calls: every call builds a fresh window. The
 * selection reaches the caller only through the callback lambda, which runs after the window has
 * been dismissed.
 */
package com.zenbeno.core.util

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.zenbeno.core.R
import com.zenbeno.core.view.wheelview_timer.ArrayWheelAdapter
import com.zenbeno.core.view.wheelview_timer.NumericWheelAdapter
import com.zenbeno.core.view.wheelview_timer.WheelView

object NewPopupViewUtil {

    /**
     * 数字选择框
     */
    fun showSingleWheelDialog(context: Context?, parentView: View?, value: Int,
                              minValue: Int, maxValue: Int, isFloat: Boolean = false, callback: (Int) -> Unit) {
        // Without a context or an anchor view nothing is shown and the callback is never invoked.
        if (context == null || parentView == null) {
            return
        }
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.layout_wheel_radus, null)
        val popWindow = getPopupWindow(view)
        val wvValue = view.findViewById<WheelView>(R.id.radius)
        // The wheel works with zero-based item indexes over the range minValue..maxValue; the OK
        // handler turns the index back into a number by adding minValue.
        wvValue.setAdapter(NumericWheelAdapter(minValue, maxValue, isFloat))
        // A cyclic wheel wraps around, so scrolling past the last item comes back to the first.
        wvValue.setCyclic(true)
        wvValue.setCurrentItem(value)
        val btnOk = view.findViewById<TextView>(R.id.btn_ok)
        val btnCancel = view.findViewById<TextView>(R.id.btn_cancel)

        btnOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The window is dismissed before the callback runs, so a callback that opens
                // another popup never stacks it on this one.
                popWindow.dismiss()
                // For example, with minValue 5 and the wheel resting on index 3, the caller
                // receives 8.
                callback.invoke(minValue + wvValue.getCurrentItem())
            }
        })

        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                popWindow.dismiss()
            }
        })
        popWindow.showAtLocation(parentView, Gravity.BOTTOM, 100, 0)
    }

    /**
     * 固定集合选择框
     */

    fun showArrayWheelDialog(context: Context, parentView: View?, value: String, rangeArray: Array<String>?,
                       callback: (value: String) -> Unit) {
        // A null or empty array shows nothing. This also keeps the index lookups below within
        // bounds.
        if (parentView == null || rangeArray == null || rangeArray.size == 0) {
            return
        }
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.layout_wheel_radus, null)
        val popWindow = getPopupWindow(view)
        // The loop does a linear search for the first entry equal to value. For ["a", "b", "c"]
        // and "b" it stops at i = 1; with duplicate entries the earliest one wins.
        var i = 0
        val count = rangeArray.size
        while (i < count) {
            if (value == rangeArray[i]) {
                break
            }
            i++
        }
        // If there is no match, i ends equal to count (3 in the example above), so the wheel falls
        // back to the first entry.
        if (i >= count) {
            i = 0
        }

        val wvVertical = view.findViewById<WheelView>(R.id.radius)
        wvVertical.setAdapter(ArrayWheelAdapter<String>(rangeArray))
        wvVertical.setCyclic(true)
        wvVertical.setCurrentItem(i)

        val btnOk = view.findViewById<TextView>(R.id.btn_ok)
        val btnCancel = view.findViewById<TextView>(R.id.btn_cancel)

        btnOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                popWindow.dismiss()
                // The adapter was built from the same array, so the wheel index maps directly to
                // the chosen string.
                callback(rangeArray[wvVertical.getCurrentItem()])
            }
        })
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                popWindow.dismiss()
            }
        })
        popWindow.showAtLocation(parentView, Gravity.BOTTOM, 100, 0)
    }

    /**
     * The wheels are fixed to 0..23 and 0..59. Because both minimums are 0, the callback receives
     * the hour and the minute as they appear on the wheels.
     */
    fun showHHMMDialog(context: Context, parentView: View?, hour: Int, minute: Int, callback: (Int, Int) -> Unit) {
        showDoubleWheelDialog(context, parentView,
                hour, 0, 23,
                minute, 0, 59, callback
        )
    }

    /**
     * 固定滑动选择框
     */
    fun showDoubleWheelDialog(context: Context, parentView: View?, value1: Int, minValue1: Int, maxValue1: Int,
                              value2: Int, minValue2: Int, maxValue2: Int, callback: (Int, Int) -> Unit) {
        if (parentView == null) {
            return
        }
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.layout_double_wheel_radus, null)
        val popWindow = getPopupWindow(view)
        val wvHour = view.findViewById<WheelView>(R.id.hour)
        wvHour.setAdapter(NumericWheelAdapter(minValue1, maxValue1))
        wvHour.setCyclic(true)
        // The loop only moves the wheel when value1 lies inside the range. With minValue1 1 and
        // value1 5 it selects index 4; a value outside the range leaves the wheel at its default
        // item.
        for (i in minValue1..maxValue1) {
            if (value1 == i) {
                wvHour.setCurrentItem(i - minValue1)
                break
            }
        }

        val wvMinute = view.findViewById<WheelView>(R.id.mins)
        wvMinute.setAdapter(NumericWheelAdapter(minValue2, maxValue2))
        wvMinute.setCyclic(true)
        // The same search is applied to the second wheel, offset by minValue2.
        for (i in minValue2..maxValue2) {
            if (value2 == i) {
                wvMinute.setCurrentItem(i - minValue2)
                break
            }
        }

        val btnOk = view.findViewById<TextView>(R.id.btn_ok)
        val btnCancel = view.findViewById<TextView>(R.id.btn_cancel)

        btnOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                popWindow.dismiss()
                // Both indexes are converted back to values by adding their own range minimum.
                callback.invoke(minValue1 + wvHour.getCurrentItem(), minValue2 + wvMinute.getCurrentItem())
            }
        })

        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                popWindow.dismiss()
            }
        })
        popWindow.showAtLocation(parentView, Gravity.BOTTOM, 100, 0)
    }

    /**
     * 弹窗提示
     */
    fun showHintDialog(context: Context, parentView: View, message: String, okText: String = "", callback: ((Boolean) -> Unit)?) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val view = inflater.inflate(R.layout.layout_simple_dialog, null)
        val popWindow = getPopupWindow(view)

        val desc: TextView = view.findViewById(R.id.message)
        desc.text = message

        val btnOk: TextView = view.findViewById(R.id.btnOK)
        // An empty okText keeps the button label defined in the layout.
        if (okText.isNotEmpty()) {
            btnOk.text = okText
        }

        val btnCancel: TextView = view.findViewById(R.id.btnCancel)
        btnOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                popWindow.dismiss()
                // OK reports true and Cancel reports false; a null callback just closes the
                // window.
                callback?.invoke(true)
            }
        })
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                popWindow.dismiss()
                callback?.invoke(false)
            }
        })
        // Showing the window is queued on the parent view's message queue instead of happening
        // immediately, so it runs after the current UI work finishes.
        parentView.post {
            popWindow.showAtLocation(parentView, Gravity.BOTTOM, 200, 0)
        }
    }

    /**
     * 私有化popwin
     */
    private fun getPopupWindow(view: View): PopupWindow {
        // The width fills the parent and the height wraps the inflated content.
        val popWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        // A focusable popup takes input focus away from the window underneath while it is shown.
        popWindow.isFocusable = true
        popWindow.setBackgroundDrawable(ColorDrawable(0x30000000))
        return popWindow
    }

    /**
     * 弹窗提示
     */
    fun showCommonDialog(context: Context, parentView: View, message: String, okText: String = "", cancel: String = "", gravity: Int = Gravity.BOTTOM, callback: ((Boolean) -> Unit)?) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // This uses a different layout from showHintDialog but looks up the same view ids, so both
        // layouts must define message, btnOK and btnCancel.
        val view = inflater.inflate(R.layout.layout_center_dialog, null)
        val popWindow = getPopupWindow(view)

        val desc: TextView = view.findViewById(R.id.message)
        desc.text = message

        val btnOk: TextView = view.findViewById(R.id.btnOK)
        if (okText.isNotEmpty()) {
            btnOk.text = okText
        }

        val btnCancel: TextView = view.findViewById(R.id.btnCancel)
        // An empty cancel string keeps the layout's own label, the same way okText does.
        if (cancel.isNotEmpty()) {
            btnCancel.text = cancel
        }
        btnOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                popWindow.dismiss()
                callback?.invoke(true)
            }
        })
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                popWindow.dismiss()
                callback?.invoke(false)
            }
        })
        parentView.post {
            // Unlike the other methods, this one lets the caller choose the gravity, which
            // defaults to Gravity.BOTTOM.
            popWindow.showAtLocation(parentView, gravity, 200, 0)
        }
    }
}

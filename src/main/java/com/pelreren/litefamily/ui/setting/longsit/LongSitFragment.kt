/*
 * Shows and edits the bracelet's sedentary reminder: on/off switch, start and end times, interval
 * and repeat days. The reminder is read from the bracelet once and cached in longSitCallback, and
 * every editor writes into that same object, so edits survive a trip to the repeat-day page.
 * initView fills the labels and registers the save action, while initListener wires up the
 * editors; both do nothing while the reminder is null. Saving sends the whole object back through
 * BraceletHelper.updateLongSit and closes the page only on success.
 */
package com.pelreren.litefamily.ui.setting.longsit

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.Navigation
import com.htstar.cnked.R
import com.zenbeno.core.bracelet.BraceletHelper
import com.zenbeno.core.util.NewPopupViewUtil
import com.zenbeno.core.util.ToastUtil
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.LongSit
import com.pelreren.litefamily.ui.setting.alarm.fragment.BaseFragment
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.fragment_long_sit.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Description: 久坐提醒
 */
class LongSitFragment : BaseFragment() {

    /**
     * One formatter both parses "hour:minute" strings built from the reminder's numbers and prints
     * them zero-padded. For example, startHour 9 and startMinute 5 give "9:5", which prints as
     * "09:05".
     */
    @SuppressLint("SimpleDateFormat")
    private val format = SimpleDateFormat("HH:mm")

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Loading starts as soon as the view is inflated, unless a reminder is already cached (on
        // return from the repeat-day page it holds the edits). When the reading arrives, it is
        // cached in longSitCallback and both setup steps run again on it.
        val view = inflater.inflate(R.layout.fragment_long_sit, container, false)

        if (longSitCallback.longSit != null) return view
        baseCallback.startLoading()
        BraceletHelper.getLongSit {
            baseCallback.stopLoading()
            if (it != null) {
                longSitCallback.longSit = it
                initView(view, it)
                initListener(view, it)
            } else {
                // With no reading, only a toast appears. The labels stay empty and no save action
                // is registered.
                ToastUtil.show(view.context, getString(com.zenbeno.core.R.string.no_information))
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = resources.getStringArray(R.array.setting_items)
        // The title is entry index 3 of setting_items.
        baseCallback.updateTitle(list[3])
        // On the first open the cache is still null here, so these calls do nothing and the
        // loading callback does the setup. Once the cache is set, they refill the view from it.
        initView(view, longSitCallback.longSit)
        initListener(view, longSitCallback.longSit)
    }

    @SuppressLint("SetTextI18n")
    private fun initView(view: View, longSit: LongSit?) {
        if (longSit != null) {
            view.noticeEnableSw.isChecked = longSit.isOnOff
            view.noticeStartTimeDesc.text =
                format.format(format.parse("${longSit.startHour}:${longSit.startMinute}"))
            view.noticeEndTimeDesc.text =
                format.format(format.parse("${longSit.endHour}:${longSit.endMinute}"))
            view.noticeIntervalDesc.text =
                "${longSit.interval}${getString(R.string.minutes)}"

            val desc = StringBuilder()
            val days = view.resources.getStringArray(R.array.weekdays)
            // mapIndexed is used only to walk the flags, and its result is dropped. Flag i selects
            // weekdays entry i, so weeks must not be longer than that array. For example, flags
            // true,false,true give days[0] + " " + days[2] + " ", with a trailing space; no set
            // flags give an empty label.
            longSit.weeks.mapIndexed { index, b ->
                if (b) {
                    desc.append(days[index])
                    desc.append(" ")
                }
                index
            }
            view.noticeTimeDesc.text = desc.toString()

            // The save action is registered again on every initView call with a non-null reminder.
            // If the update fails, loading stops and the page stays open with no message.
            baseCallback.onRightClicked(getString(com.zenbeno.core.R.string.keep)) {
                CoroutineScope(Dispatchers.Main).launch {
                    baseCallback.startLoading()
                    val updateLongSit = BraceletHelper.updateLongSit(longSit)
                    baseCallback.stopLoading()
                    if (updateLongSit) {
                        ToastUtil.show(
                            view.context,
                            getString(com.zenbeno.core.R.string.update_sedentary_succeed)
                        )
                        baseCallback.doFinish()
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initListener(view: View, longSit: LongSit?) {
        if (longSit != null) {
            // The cache and the longSit parameter are the same object in both call paths, so edits
            // written to longSit directly by the other editors also reach the save.
            view.noticeEnableSw.setOnCheckedChangeListener { _, isChecked ->
                longSitCallback.longSit?.isOnOff = isChecked
            }
            //选择提醒间隔
            view.view_2.setOnClickListener {
                NewPopupViewUtil.showArrayWheelDialog(
                    requireContext(),
                    it,
                    longSit.interval.toString(),
                    view.resources.getStringArray(R.array.notice_interval)
                ) {
                    // The wheel entry string is parsed as minutes, and the label shows that same
                    // string plus the unit.
                    longSitCallback.longSit?.interval = it.toInt()
                    view.noticeIntervalDesc.text = it + getString(R.string.minutes)
                }
            }

            //跳转选择提醒
            view.view_3.setOnClickListener {
                // Repeat days are edited on another page. On return, the view is rebuilt from the
                // cached object.
                Navigation.findNavController(it).navigate(R.id.action_select_long_sit_notice)
            }

            //开始时间
            view.view_4.setOnClickListener {
                // The dialog opens at the current start time. The picked values are stored before
                // the label is reformatted the same way initView does it.
                NewPopupViewUtil.showHHMMDialog(requireContext(), it, longSit.startHour, longSit.startMinute) { h, m ->
                    longSit.startHour = h
                    longSit.startMinute = m
                    view.noticeStartTimeDesc.text =
                        format.format(format.parse("${longSit.startHour}:${longSit.startMinute}"))
                }
            }

            //结束时间
            view.view_5.setOnClickListener {
                // The end time is handled like the start time, with no check that it falls after
                // the start.
                NewPopupViewUtil.showHHMMDialog(requireContext(), it, longSit.endHour, longSit.endMinute) { h, m ->
                    longSit.endHour = h
                    longSit.endMinute = m
                    view.noticeEndTimeDesc.text =
                        format.format(format.parse("${longSit.endHour}:${longSit.endMinute}"))
                }
            }
        }
    }
}

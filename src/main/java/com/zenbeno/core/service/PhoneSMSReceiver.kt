/*
 * Forwards telephony events to the bracelet through BraceletHelper.sendMessage. An incoming SMS is
 * sent as type 1 with its full text and also shown as a toast. A ringing call is sent as type 0
 * with the caller's number. Any action other than SMS_RECEIVED is read as a phone-state change.
 */
package com.zenbeno.core.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.SmsMessage
import android.telephony.TelephonyManager
import android.widget.Toast
import com.zenbeno.core.bracelet.BraceletHelper
import com.zenbeno.core.util.LogUtil

class PhoneSMSReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Both parameters may be null on this override; without a context nothing is done, and a
        // null intent skips the whole body.
        if (context == null) return
        intent?.let {
            if (intent.action == "android.provider.Telephony.SMS_RECEIVED") {
                val bundle = intent.extras
                if (bundle != null) {
                    //通过pdus可以获取接收到的所有短信消息
                    val smsObj: Array<Any> = bundle.get("pdus") as Array<Any>
                    if (smsObj.isEmpty()) return  //获得的短信可能只有一条，也可能有多条
                    // A long SMS arrives as several PDUs; their bodies are appended in order, so
                    // the bracelet and the toast get one joined text.
                    val messages = arrayOfNulls<SmsMessage>(smsObj.size)
                    val content = StringBuilder()
                    for ((index, pdu) in smsObj.withIndex()) {
                        /*
                                    构建短信对象:参数是byte数组类型,也就是pdus(protocol description units),即协议描述符
                                    数组元素中存放的是pdus对象(也是一个byte数组)，使用SmsMessage.createFromPdu()方法
                                    将一个pdu字节数组转换为短信，也叫解析pdu字节数组,得到一个短信对象
                                     */
                        messages[index] = SmsMessage.createFromPdu(pdu as ByteArray)
                        content.append(messages[index]?.messageBody)
                    }
                    val contentResult = content.toString()
                    LogUtil.d("短信来了:$contentResult")
                    BraceletHelper.sendMessage(1,contentResult,"")
                    Toast.makeText(context, contentResult, Toast.LENGTH_SHORT).show()
                }
                return
            }else{
                val state = intent.getStringExtra(TelephonyManager.EXTRA_STATE)
                val incomingNum = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)
                //来电响铃时转发来电号码
                if (TelephonyManager.EXTRA_STATE_RINGING == state) {
                    incomingNum?.let {
                        if(it.isNotEmpty()){
                            BraceletHelper.sendMessage(0,it,"")
                        }
                    }
                }
            }
        }
    }
}

/*
 * Handles callbacks from the WeChat SDK for sign-in and sharing. Each launch or new intent is
 * passed to api.handleIntent, which calls back onReq or onResp on this activity. On a successful
 * auth response, the returned code is posted through HttpRequest to fetch a token. The JSON reply
 * is parsed into WXTokenBean, and LoginActivity is started with the openid before this activity
 * finishes. Other outcomes map the error code to a message string and close the activity.
 */
package com.lorvatix.cnfamily.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lorvatix.cnfamily.R
import com.google.gson.Gson
import com.pelreren.litefamily.login.LoginActivity
import com.zenbeno.core.http.HttpParams
import com.zenbeno.core.http.HttpRequest
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        initWxSdk()
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        // Replaces the stored intent so that getIntent returns the latest delivery rather than the
        // one the activity was created with.
        setIntent(newIntent)
        api.handleIntent(newIntent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // Picks a message from the error code. ERR_OK also falls into the else branch, so it gets
        // unknown_error unless the share branch below overwrites it.
        var result = when (resp?.errCode) {
            BaseResp.ErrCode.ERR_USER_CANCEL -> getString(R.string.operation_cancel)
            BaseResp.ErrCode.ERR_AUTH_DENIED -> getString(R.string.request_refused)
            else -> getString(R.string.unknown_error)
        }

        val type = resp?.type
        if (type == ConstantsAPI.COMMAND_SENDAUTH && resp?.errCode == BaseResp.ErrCode.ERR_OK) {
            // The type check makes resp a SendAuth.Resp, and its one-time code is exchanged for a
            // token in the background.
            getAccessToken((resp as SendAuth.Resp).code)
        } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp?.errCode == BaseResp.ErrCode.ERR_OK) {
            result = "分享成功"
        }

        if (result.isNotEmpty()) {
            finish()
        }

    }

    private fun getAccessToken(code: String) {
        HttpRequest.post(HttpParams.requestWxToken(getString(R.string.wx_app_id), getString(R.string.wx_secret), code), true) { _: Int, result: String ->
            println("微信token回调")
            // An empty reply ends the callback here, so LoginActivity is not started.
            if (result.isEmpty()) {
                return@post
            }
            val wXTokenBean = Gson().fromJson(result, WXTokenBean::class.java)
            println("调用LoginActivity")
            startActivity(Intent(this, LoginActivity::class.java).also {
                it.putExtra("token", wXTokenBean.openid)
            })
            finish()
        }
    }

    private fun initWxSdk() {
        // This must run before handleIntent in onCreate, because reading the lateinit api earlier
        // throws.
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id), false)
        api.registerApp(getString(R.string.wx_app_id))
    }

}

/*
 * Sets up the app's SDKs once, and only in the main process. onCreate stores the singleton
 * instance first, then compares the current process name with the package name so that other
 * processes skip all setup. In the main process it initializes the core modules and health
 * preferences, chat, the crash handler, the bracelet Bluetooth SDK with a periodic upload job,
 * Twitter and the WeChat API, in that order. MultiDex is installed in attachBaseContext, which
 * runs before onCreate.
 */
package com.pelreren.litefamily.app

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.pelreren.litefamily.bracelet.RequestImpl
import com.pelreren.litefamily.bracelet.worker.UploadWorker
import com.pelreren.util.ChatUtil
import com.htstar.cnked.R
import com.zenbeno.bracelet.helper.HealthDataHelper
import com.zenbeno.bracelet.util.HealthSP
import com.zenbeno.core.CoreModel
import com.zenbeno.core.bracelet.BraceletHelper
import com.zenbeno.core.http.HttpParams
import com.zenbeno.core.util.AppConstantUtil
import com.zenbeno.core.util.CrashHandler
import com.zenbeno.core.util.LogUtil
import com.zenbeno.core.util.Utils
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import io.rong.imkit.RongIM
import java.util.concurrent.TimeUnit

class LiteFamilyApplication : Application(), Configuration.Provider {

    companion object {
        /**
         * This is assigned at the start of onCreate in every process. Reading it before then
         * throws UninitializedPropertyAccessException.
         */
        lateinit var instance: LiteFamilyApplication
            private set
    }

    /**
     * This is assigned only in the main process, so reading it in another process throws.
     */
    lateinit var api: IWXAPI

    override fun onCreate() {
        super.onCreate()
        instance = this
        val processName = Utils.getCurProcessName(applicationContext) //多进程处理
        if (applicationInfo.packageName == processName) {
            // 只在主进程执行的代码
            CoreModel.init(this)
            HealthSP.init(this)
            initChat() //聊天初始化
            CrashHandler.getInstance().init(instance)
            initBleSdk()
            initTwitterSdk()
            initWxSdk()
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    private fun initChat() {
        // The chat key is chosen by whether the base URL contains "litguardian". A matching URL
        // uses rongIM_key, and any other URL uses rongIM_key_debug.
        val isReleaseEnv = HttpParams.BASE_URL_ADDRESS.contains("litguardian") //是否是正式环境
        val key = if (isReleaseEnv) getString(R.string.rongIM_key) else getString(R.string.rongIM_key_debug)
        RongIM.init(this, key)
        ChatUtil.initerListener()
        AppConstantUtil.RONGIM_OFFLINE = true
    }

    private fun initBleSdk() {
        // The callback receives a Boolean and reconnects to the bracelet only when it is true.
        BraceletHelper.init(this) {
            LogUtil.d("BLE初始化成功")
            if (it) BraceletHelper.reConnect(this) //自动连接
        }
        createUploadWorker()
        HealthDataHelper.initHealthImpl(RequestImpl())
    }

    private fun initTwitterSdk() {
        //Twitter sdk 初始化
        Twitter.initialize(
            TwitterConfig.Builder(this)
                .logger(DefaultLogger(android.util.Log.DEBUG))
                .twitterAuthConfig(
                    TwitterAuthConfig(
                        getString(R.string.twitter_consumer_key),
                        getString(R.string.twitter_consumer_secret)
                    )
                )
                .debug(true)
                .build()
        )
    }


    private fun initWxSdk() {
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id), false)
        api.registerApp(getString(R.string.wx_app_id))
    }

    private fun createUploadWorker() {
        val config = Configuration.Builder()
            .setMinimumLoggingLevel(android.util.Log.VERBOSE)
            .build()
        // Explicit initialization comes before the WorkManager.getInstance calls below.
        // WorkManager throws if it is initialized twice in one process.
        WorkManager.initialize(baseContext, config)
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiresCharging(true)
            .build()
        // Runs UploadWorker every 15 minutes, but only while the device has a network connection
        // and is charging.
        val uploadWork = PeriodicWorkRequest.Builder(
            UploadWorker::class.java,
            15,
            TimeUnit.MINUTES
        ).setConstraints(constraints).build()
        // Clearing all queued work first means each app start leaves only this one upload request
        // queued, with no copies from earlier launches.
        WorkManager.getInstance(this).cancelAllWork()
        WorkManager.getInstance(this)
            .enqueue(uploadWork)
    }

    /**
     * WorkManager 配置
     */
    override fun getWorkManagerConfiguration(): Configuration {
        // This configuration is handed to WorkManager when it asks the Provider, and it logs at
        // INFO level rather than the VERBOSE level used in createUploadWorker.
        return Configuration.Builder()
            .setMinimumLoggingLevel(android.util.Log.INFO)
            .build()
    }

}

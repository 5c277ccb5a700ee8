/*
 * Persists account, device, server and upload-tracking values in one private SharedPreferences
 * file and offers typed getters and setters over it. init must run before any other method,
 * because every accessor reads the lateinit sp and throws UninitializedPropertyAccessException
 * until it is assigned. Writes go through apply, so the in-memory values change at once while the
 * disk write happens later in the background. The did value is also mirrored in
 * AppConstantUtil.ked_did, and getDid, setDid and clear keep that copy in step with the stored
 * one.
 */
package com.zenbeno.core.util

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.zenbeno.core.bean.AreaItem
import com.zenbeno.core.bean.LoginBean
import java.text.SimpleDateFormat
import java.util.Calendar

object SharedPreferencesUtils {
    /**
     * Assigned only by init, and shared by every method below.
     */
    private lateinit var sp: SharedPreferences
    private const val FILE_NAME = "litefamily_date"

    private const val KEY_UNIQUE_CODE = "key_unique_code" //唯一识别码 登录更新
    private const val KEY_TARGET_STEP = "key_target_step" //目标步数 登录更新
    private const val KEY_PHONE_NUMBER = "key_phone_number" //手机号码
    private const val KEY_NIKENAME = "litefamily_key_nickname" //昵称 登录更新
    private const val KEY_PHOTO_URL = "litefamily_key_photo_url" //头像地址 登录更新
    private const val KEY_RONG_TOKEN = "key_rong_token" //融云token 登录更新
    private const val KEY_USERLOGINTOKEN = "key_userLoginToken" //用户登录token 登录更新
    private const val KEY_USER_AREA_NAME = "key_user_area_name" //区域名称
    private const val KEY_USER_AREA = "key_user_area" //区域代码
    private const val KEY_USER_UNIT = "key_user_unit" //国际单位选择 0公制 1英制  登录更新
    private const val KEY_USER_NAME = "key_user_name" //用户名 登录更新
    private const val KEY_DID = "ked_did"
    private const val KEY_BLE_LAST_UPLOAD = "key_ble_last_upload"
    private const val KEY_SERVICE_UPLOAD_TIME = "key_service_upload_time" //上次核心数据上传时间
    private const val KEY_BINDKED_STATE = "key_bindked_state"
    private const val KEY_ADVERTISEMENT_LIST = "KEY_advertisement_list" //广告数据
    private const val KEY_NOTICE_SWITCH = " key_upload_msg"
    private const val KEY_HELP_HTML = "key_help_html" //帮助页面
    private const val KEY_SERVER_ADDRESS = "key_server_address" //服务器地址
    private const val KEY_SERVER_PORT = "key_serer_port" //服务器端口
    private const val KEY_SERVER_AREA = "key_server_area" //服务器区域


    fun init(context: Context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }


    /**
     * 保存登录信息
     */
    fun saveLoginInfo(loginBean: LoginBean) {
        // The login fields are staged on one editor and committed together by the apply at the
        // end. setAreaUnit is the exception: it opens its own editor and applies the unit
        // separately.
        sp.edit().run {
            putString(KEY_UNIQUE_CODE, loginBean.kedDeviceSn)
            putInt(KEY_TARGET_STEP, loginBean.steps)
            putString(KEY_PHOTO_URL, loginBean.kedHeadPortrait)
            putString(KEY_RONG_TOKEN, loginBean.rongToken)
            putString(KEY_NIKENAME, loginBean.nickname)
            setAreaUnit(loginBean.unit)
            // The device mac is updated only when kedList is non-null and non-empty, and then only
            // from its first entry's deviceSn. For example, a list of two devices stores the first
            // device's serial, and an empty list leaves the previous mac untouched.
            if (loginBean.kedList != null && loginBean.kedList!!.size > 0) {
                AppSP.setDeviceMac(loginBean.kedList!![0].deviceSn)
            }
            Log.e("TAG", "保存userLoginToken")
            putString(KEY_USERLOGINTOKEN, loginBean.userLoginToken)
            putString(KEY_USER_NAME, loginBean.username)
            apply()
        }
    }


    /**
     * 获取唯一识别码
     */
    fun getUniqueCode(): String? {
        return sp.getString(KEY_UNIQUE_CODE, "")
    }

    /**
     * @return String UserLoginToken
     */
    fun getUserLoginToken(): String {
        // A null stored value becomes an empty string, so callers always get a non-null token.
        return sp.getString(KEY_USERLOGINTOKEN, "") ?: ""
    }

    /**
     * 更新UserLoginToken
     */
    fun setUserLoginToken(userLoginToken: String) {
        sp.edit().putString(KEY_USERLOGINTOKEN, userLoginToken).apply()
    }

    /**
     * 获取did  SN号
     */
    //静态变量 避免 内存限制频繁读取
    fun getDid(): Int {
        // A negative cached value means the value has not been loaded yet. The stored value
        // defaults to -1, so while nothing (or a negative did) is saved, every call reads the
        // preferences again.
        if (AppConstantUtil.ked_did < 0) {
            AppConstantUtil.ked_did = sp.getInt(KEY_DID, -1)
        }
        return AppConstantUtil.ked_did
    }

    fun setDid(did: Int) {
        AppConstantUtil.ked_did = did
        sp.edit().putInt(KEY_DID, did).apply()
    }

    fun getUserName(): String? {
        return sp.getString(KEY_USER_NAME, "")
    }


    /**
     * 获取头像地址
     */
    fun getPhotoUrl(): String? {
        return sp.getString(KEY_PHOTO_URL, "")
    }

    /**
     * 更新头像地址
     */
    fun setPhotoUrl(url: String?) {
        sp.edit().putString(KEY_PHOTO_URL, url).apply()
    }


    /**
     * 获取融云token
     */
    fun getRongToken(): String? {
        return sp.getString(KEY_RONG_TOKEN, "")
    }


    /**
     * 获取昵称
     */
    fun getName(): String? {
        return sp.getString(KEY_NIKENAME, "航通守护星")
    }

    /**
     * 更新昵称
     */
    fun setName(name: String?) {
        LogUtil.e("value=$name")
        sp.edit().putString(KEY_NIKENAME, name).apply()
    }


    /**
     * 获取上次上传时间，默认一个月前
     */
    fun getLastUploadTime(): Long {
        // The default is recomputed on each call as the current time minus one calendar month. For
        // example, a call on March 31 yields the last day of February, because Calendar.add clamps
        // the day of month.
        val calendar: Calendar = Calendar.getInstance()
        calendar.add(Calendar.MONTH, -1)
        return sp.getLong(KEY_BLE_LAST_UPLOAD, calendar.getTimeInMillis())
    }

    fun setLastUploadTime(yhd: Long) {
        sp.edit().putLong(KEY_BLE_LAST_UPLOAD, yhd).apply()
    }

    fun getServiceUploadTime(): Long {
        return sp.getLong(KEY_SERVICE_UPLOAD_TIME, 0L)
    }

    fun setServiceUploadTime(number: Long) {
        sp.edit().putLong(KEY_SERVICE_UPLOAD_TIME, number).apply()
    }

    /**
     * This overload uses a caller-supplied key and returns the raw formatted string, or "" if the
     * key was never written. Parsing the value is left to the caller.
     */
    fun getLastUploadTime(key: String): String? {
        return sp.getString(key, "")
    }

    /**
     * Stores the current time as text in the caller's format, so the reader must parse it with the
     * same SimpleDateFormat pattern.
     */
    fun setLastUploadTime(key: String, sdf: SimpleDateFormat) {
        val calendar: Calendar = Calendar.getInstance()
        sp.edit().putString(key, sdf.format(calendar.time)).apply()
    }

    /**
     * 国际单位制
     */
    fun getAreaUnit(): Int {
        return sp.getInt(KEY_USER_UNIT, 0)
    }

    fun setAreaUnit(unit: Int) {
        sp.edit().putInt(KEY_USER_UNIT, unit).apply()
    }

    /**
     * 广告数据
     */
    fun getAdvertisementList(): String? {
        return sp.getString(KEY_ADVERTISEMENT_LIST, "")
    }

    fun setAdvertisementList(adList: String?) {
        sp.edit().putString(KEY_ADVERTISEMENT_LIST, adList).apply()
    }

    /**
     * 区域数据
     */
    fun getServerInfo(): AreaItem? {
        // Rebuilds an AreaItem from six separate keys. A missing port falls back to 10000 and a
        // missing unit falls back to 0.
        val name: String = sp.getString(KEY_USER_AREA_NAME, "") ?: ""
        val connName = sp.getString(KEY_SERVER_ADDRESS, "") ?: ""
        val unit = sp.getInt(KEY_USER_UNIT, 0)
        val port = sp.getInt(KEY_SERVER_PORT, 10000)
        val area = sp.getString(KEY_USER_AREA, "") ?: ""
        return AreaItem(name, unit, connName, area, port, sp.getString(KEY_SERVER_AREA, "") ?: "CN")
    }

    /**
     * A null argument writes nothing. The unit goes to KEY_USER_UNIT, the same key setAreaUnit
     * uses, so saving server info also replaces the measurement unit choice.
     */
    fun setServerInfo(serverInfo: AreaItem?) {
        if (serverInfo != null) {
            sp.edit().putString(KEY_USER_AREA_NAME, serverInfo.name).apply()
            sp.edit().putString(KEY_SERVER_ADDRESS, serverInfo.connName).apply()
            sp.edit().putInt(KEY_SERVER_PORT, serverInfo.connPort).apply()
            sp.edit().putInt(KEY_USER_UNIT, serverInfo.unit).apply()
            sp.edit().putString(KEY_USER_AREA, serverInfo.simpleName).apply()
            sp.edit().putString(KEY_SERVER_AREA, serverInfo.connCountry).apply()
        }
    }

    fun remove(key: String?) {
        sp.edit().run { remove(key).apply() }
    }

    fun clear() {
        // The cached did in AppConstantUtil is reset too, so getDid reads the cleared value.
        AppConstantUtil.ked_did = -1
        sp.edit().run { clear().apply() }
    }
}

/*
 * Keeps location tracking alive in a started-only foreground service. onCreate goes to the
 * foreground, sets up a GpsAndStepUtil, then gives the LocationManager and a callback to a
 * GPSServiceListener so every location reaches gpsAndStepUtil.updateLocation. onDestroy undoes
 * this and announces the stop with a broadcast.
 */
package com.zenbeno.core.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.zenbeno.core.R
import com.zenbeno.core.interfaces.LocationCallback
import com.zenbeno.core.util.GpsAndStepUtil
import com.zenbeno.core.util.LogUtil

class GPSService : Service() {

    private lateinit var locationManager: LocationManager
    private lateinit var gpsAndStepUtil:GpsAndStepUtil
    private lateinit var gps: GPSServiceListener

    companion object {
        /**
         * Id of the foreground notification; startForeground needs a non-zero id.
         */
        private const val GRAY_SERVICE_ID = 1002
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        startForeground()
        gpsAndStepUtil = GpsAndStepUtil()
        gpsAndStepUtil.onCreate(this)
        // Must run after gpsAndStepUtil is set, since the callback built there writes to it.
        startLocationGps()
    }

    //开始监听GPS坐标
    private fun startLocationGps() {
        //位置服务 GPS
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val locationCallback = object : LocationCallback {
            // The type argument is ignored; every location, null included, is passed to
            // gpsAndStepUtil.
            override fun locationCallBack(location: Location?, type: Int) {
                gpsAndStepUtil.updateLocation(location)
            }
        }
        gps = GPSServiceListener(locationManager, locationCallback)
        gps.onHandleIntent(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Sticky: if the system kills the process, the service is recreated, onCreate runs again,
        // and this method gets a null intent.
        return Service.START_STICKY
    }

    private fun startForeground() {
        // Below API 25 a bare Notification is used; from 25 on, the channel-backed one from
        // showNotification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            startForeground(GRAY_SERVICE_ID, Notification())
        } else{
            startForeground(GRAY_SERVICE_ID,showNotification())
        }
    }

    private fun showNotification(): Notification? {
        val channelID = "4"
        val channelName = "提醒"
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26; earlier versions ignore the channel id given to the
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            val channel = NotificationChannel(channelID, channelName,NotificationManager.IMPORTANCE_LOW)
            notificationManager.createNotificationChannel(channel)
        }
        val builder = NotificationCompat.Builder(this, channelID)
        builder.setSmallIcon(R.mipmap.logo)
        builder.setAutoCancel(true)
        builder.setOngoing(false)
        return builder.build()
    }

    override fun onDestroy() {
        LogUtil.e("上传GPS服务被杀onDestroy")
        // Undoes onCreate in order: removes the notification, calls the gps and gpsAndStepUtil
        // teardown methods, and only then sends the stop broadcast before the superclass call.
        stopForeground(true)
        gps.removeRegistLocation(this)
        gpsAndStepUtil.onDestroy()
        sendBroadcast(Intent("com.gps.serivcedestory"))
        super.onDestroy()
    }

}

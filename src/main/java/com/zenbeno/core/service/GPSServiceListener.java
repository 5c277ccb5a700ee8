/*
 * Subscribes to the device's enabled location providers and forwards each non-null fix to one
 * LocationCallback, tagged with a string resource id for its source. onHandleIntent checks that
 * fine or coarse location permission is held, then registers one of three listener fields for each
 * matching provider. removeRegistLocation unregisters those same three listeners, so it must be
 * called on the same instance to stop updates. The manager and callback come from the constructor
 * and are shared by every listener.
 */
package com.zenbeno.core.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.zenbeno.core.R;
import com.zenbeno.core.interfaces.LocationCallback;
import com.zenbeno.core.util.LogUtil;

import java.util.List;

public class GPSServiceListener {

    /**
     * Must be non-null, since every listener calls it without a check.
     */
    private LocationCallback callback;
    LocationManager locationManager;

    public GPSServiceListener(LocationManager locationManager, LocationCallback callback) {
        this.callback = callback;
        this.locationManager = locationManager;
    }

    protected void onHandleIntent(Context context) {
        // With a null manager, onHandleIntent registers nothing, and removeRegistLocation skips
        // every removal through its own null checks.
        if (locationManager == null) {
            return;
        }
        // Either permission is enough; with neither, nothing is registered, and
        // removeRegistLocation returns early on the same check.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.e("没有权限");
            return;
        }
        // Only providers enabled right now are listed (argument true), so a provider enabled later
        // gets no listener until this runs again.
        List<String> list = locationManager.getProviders(true);
        if (list != null) {
            for (String str : list) {
                if (LocationManager.GPS_PROVIDER.equals(str)) {
                    //注册监听函数
                    long time = 19000L;
                    // Sets a 19 s minimum interval and a 0 m minimum distance, so updates are
                    // throttled by time only; the listener is called on the calling thread's
                    // Looper, so call this from a thread that has one.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, time, 0f, gpsLocationListener);
                } else if (LocationManager.NETWORK_PROVIDER.equals(str)) {
                    long time = 28000L;
                    // Network gets a 28 s and passive a 55 s minimum interval, each with its own
                    // listener so that removeRegistLocation can drop each one.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, time, 0f, networkLocationListener);
                } else if (LocationManager.PASSIVE_PROVIDER.equals(str)) {
                    long time = 55000L;
                    locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, time, 0f, passiveLocationListener);
                }
            }
        }
    }

    /**
     * Field initialisers run before the constructor body, so all three listeners already exist
     * when either public method uses them.
     */
    private LocationListener gpsLocationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int statusCode, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                // Passes the resource id itself as the type, so receivers compare ids rather than
                // strings.
                callback.locationCallBack(location, R.string.location_type_gps);
            }
        }
    };

    private LocationListener networkLocationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int statusCode, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                callback.locationCallBack(location, R.string.location_type_net);
            }
        }
    };

    private LocationListener passiveLocationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int statusCode, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                callback.locationCallBack(location, R.string.location_type_net);
            }
        }
    };

    /**
     * Unregisters all three listeners, including ones never registered because their provider was
     * off, which removeUpdates tolerates; it does nothing at all when neither permission is held.
     */
    public void removeRegistLocation(Context context) {

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (locationManager != null && gpsLocationListener != null) {
            locationManager.removeUpdates(gpsLocationListener);
        }
        if (locationManager != null && networkLocationListener != null) {
            locationManager.removeUpdates(networkLocationListener);
        }
        if (locationManager != null && passiveLocationListener != null) {
            locationManager.removeUpdates(passiveLocationListener);
        }
    }
}

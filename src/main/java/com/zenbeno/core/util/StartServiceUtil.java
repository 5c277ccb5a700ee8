package com.zenbeno.core.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.zenbeno.core.service.GPSService;

/**
 * Starts the location upload service and answers location questions for the screens.
 */
public class StartServiceUtil {

    private static StartServiceUtil instance;

    private StartServiceUtil() {
    }

    public static StartServiceUtil getSingleServiceUtil(Context context) {
        if (instance == null) instance = new StartServiceUtil();
        return instance;
    }

    /**
     * Starts GPSService (a foreground service); starting it while it runs changes nothing.
     */
    public void starService(Context context) {
        ContextCompat.startForegroundService(context, new Intent(context, GPSService.class));
    }

    /**
     * The newest last known fix of the enabled providers, or null without one or without a
     * location permission.
     */
    public Location getLastLat(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * True when the GPS or the network location provider is on.
     */
    public boolean isOpenGps(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}

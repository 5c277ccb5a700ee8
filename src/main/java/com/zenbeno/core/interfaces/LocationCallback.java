/*
 * Receives a location fix plus an int identifying its source type.
 */
package com.zenbeno.core.interfaces;

import android.location.Location;

public interface LocationCallback {
    void locationCallBack(Location location, int type);
}

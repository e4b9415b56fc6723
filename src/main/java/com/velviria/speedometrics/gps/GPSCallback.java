/*
 * Callback interface that is handed each new Location fix as it arrives.
 */
package com.velviria.speedometrics.gps;

import android.location.Location;

public interface GPSCallback {
    void onGPSUpdate(Location location);
}

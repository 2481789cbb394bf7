/*
 * Completes a Single with the first location delivered after logging it, then unregisters all
 * helper listeners; emitter and locationManager are lateinit and must be set before any callback.
 */
package com.bi.basesdk.location

import android.location.Location
import android.location.LocationManager
import io.reactivex.SingleEmitter

class OneShotLocationListener : LocationHelper.LoggingLocationListener() {
    lateinit var emitter: SingleEmitter<Location>
    lateinit var locationManager: LocationManager

    override fun onLocationChanged(location: Location) {
        super.onLocationChanged(location)
        LocationHelper.reportLocation(location)
        emitter.onSuccess(location)
        LocationHelper.removeLocationListeners(locationManager)
    }
}

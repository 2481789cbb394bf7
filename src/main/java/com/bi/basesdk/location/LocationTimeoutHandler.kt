/*
 * Runs when a location request times out: it unregisters all listeners through LocationHelper,
 * then fails the Single with a LocationException of type 13.
 */
package com.bi.basesdk.location

import android.location.Location
import android.location.LocationManager
import io.reactivex.SingleEmitter
import kotlinx.coroutines.CoroutineScope
import app.log2.LogFacade

private class LocationTimeoutHandler (
        private val locationManager: LocationManager,
        private val emitter: SingleEmitter<Location>
) :
        (CoroutineScope) -> Unit {
    override fun invoke(scope: CoroutineScope) {
        LogFacade.debugDefault("LocationHelper", "requestLocation timeout 15000")
        LocationHelper.removeLocationListeners(locationManager)
        // Skipping a disposed emitter keeps a late timeout from sending the error to RxJava's
        // global error handler.
        if (!emitter.isDisposed) {
            emitter.onError(LocationHelper.LocationException(13, "location timeout"))
        }
    }
}

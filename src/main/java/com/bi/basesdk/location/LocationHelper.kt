/*
 * Holds shared state and helpers for one-shot location requests: the listeners to unregister, an
 * optional timeout job, a listener base that logs every callback, and conversion of coordinates to
 * whole millionths of a degree. Both the one-shot listener and the timeout handler end a request
 * through removeLocationListeners, so the first of them to fire unregisters everything and cancels
 * the timer.
 */
package com.bi.basesdk.location

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import app.log2.LogFacade
import tv.athena.util.taskexecutor.TaskJobHandle

object LocationHelper {

    private val listeners: ArrayList<LocationListener> = ArrayList()
    private var timeoutTimer: TaskJobHandle? = null

    @JvmStatic
    fun reportLocation(location: Location) {
        // No-op.
    }

    open class LoggingLocationListener : LocationListener {
        override fun onLocationChanged(location: Location) {
            LogFacade.info("LocationHelper", "onLocationChanged $location")
        }

        override fun onProviderDisabled(provider: String) {
            LogFacade.info("LocationHelper", "onProviderDisabled provider = $provider")
        }

        override fun onProviderEnabled(provider: String) {
            LogFacade.info("LocationHelper", "onProviderEnabled provider = $provider")
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle) {
            LogFacade.info(
                "LocationHelper", "onStatusChanged provider = $provider" +
                    ", status = $status" +
                    ", extras = $extras"
            )
        }
    }

    /**
     * Unregisters each listener in listeners from the given manager, then cancels the timeout job;
     * when timeoutTimer is null only the unregistering happens.
     */
    fun removeLocationListeners(locationManager: LocationManager) {
        LogFacade.info("LocationHelper", "removeLocationListener size = ${listeners.size}")
        listeners.forEach { listener ->
            locationManager.removeUpdates(listener)
        }
        timeoutTimer?.cancel()
    }


    /**
     * Scales degrees to millionths and truncates toward zero, e.g. 31.2345678 gives 31234567 and
     * -0.0000015 gives -1.
     */
    fun getLatitudeE6(location: Location): Long = (location.latitude * 1E6).toLong()

    fun getLongitudeE6(location: Location): Long = (location.longitude * 1E6).toLong()

    /**
     * Request failure carrying a numeric type code; the timeout handler raises it with type 13.
     */
    data class LocationException(val type: Int, override val message: String) : RuntimeException(message) {

    }
}

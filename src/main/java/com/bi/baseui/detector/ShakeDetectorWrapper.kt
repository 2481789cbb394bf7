/*
 * Runs shake detection only while a lifecycle is resumed. The constructor subscribes itself to the
 * context's lifecycle, starts the detector on the sensor manager at ON_RESUME and stops it at
 * ON_PAUSE, and each shake forwards to the callback.
 */
package com.bi.baseui.detector

import android.content.Context
import android.hardware.SensorManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.squareup.seismic.ShakeDetector

class ShakeDetectorWrapper(context: Context, callback: () -> Unit) : LifecycleObserver {

    private var sensorManager: SensorManager

    private var shakeDetector: ShakeDetector

    init {
        (context as? LifecycleOwner)?.lifecycle?.addObserver(this)
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        shakeDetector = ShakeDetector {
            invokeCallback(callback)
        }
    }

    private fun invokeCallback(callback: () -> Unit) {
        callback.invoke()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        shakeDetector.start(sensorManager)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onStop() {
        shakeDetector.stop()
    }
}

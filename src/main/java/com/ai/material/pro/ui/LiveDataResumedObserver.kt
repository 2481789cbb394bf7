/*
 * Observer that passes LiveData values on only while its owner is at least RESUMED. Values
 * arriving in any lower state are dropped rather than queued for later.
 */
package com.ai.material.pro.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

abstract class LiveDataResumedObserver<T>(private val owner: LifecycleOwner) : Observer<T> {

    override fun onChanged(t: T) {
        if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            onResumeChanged(t)
        }
    }

    abstract fun onResumeChanged(t: T?)
}

/*
 * Runs Rx calls like BaseViewModel, but on an AndroidViewModel, with its own Calls that onCleared
 * stops.
 */
package com.dralavo.arch.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import io.reactivex.Observable
import io.reactivex.Single

/**
 * [BaseViewModel] with access to the Application.
 */
open class BaseAndroidViewModel(application: Application?) : AndroidViewModel(application!!) {

    private val calls = Calls()

    fun <T> newCall(call: Observable<T>?, body: ResultCallback<T>): CancelableCall? {
        return call?.let { calls.start(it, body) }
    }

    fun <T> newCall(call: Single<T>?, body: ResultCallback<T>): CancelableCall? {
        // A Single becomes a one-item Observable, so the callback hears at most once.
        return call?.let { calls.start(it.toObservable(), body) }
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes every call this view model started, so no later result reaches its callback.
        calls.clear()
    }
}

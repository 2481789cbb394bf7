package com.dralavo.arch.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.Single

/**
 * View model that runs Rx calls and hands their results to a [ResultCallback] on the main thread.
 * A null call starts nothing and returns null. Calls still running are stopped in [onCleared].
 */
open class BaseViewModel : ViewModel() {

    private val calls = Calls()

    fun <T> newCall(call: Observable<T>?, body: ResultCallback<T>): CancelableCall? {
        return call?.let { calls.start(it, body) }
    }

    fun <T> newCall(call: Single<T>?, body: ResultCallback<T>): CancelableCall? {
        return call?.let { calls.start(it.toObservable(), body) }
    }

    override fun onCleared() {
        super.onCleared()
        calls.clear()
    }
}

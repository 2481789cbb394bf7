package com.dralavo.arch.viewmodel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The calls of one view model: each runs on the io scheduler and reports every item, or the error
 * that ends it, to its callback on the main thread. clear() stops all of them.
 */
internal class Calls {

    private val disposables = CompositeDisposable()

    fun <T> start(call: Observable<T>, body: ResultCallback<T>): CancelableCall {
        val disposable = call
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { body.onResult(ApiResponse(it, null)) },
                { body.onResult(ApiResponse(null, it)) }
            )
        disposables.add(disposable)
        return CancelableCall(disposable)
    }

    fun clear() {
        disposables.clear()
    }
}

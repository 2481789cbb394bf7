/*
 * Reacts to a stream of integer lists by tearing down state kept on a shared evaluator, namely the
 * subscription stored there and its id subject.
 */
package com.ai.fly.material.home

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

// Finishes the evaluator's subject once two empty lists arrive in a row
internal class MaterialShowObserver : Observer<List<Int>> {
    /**
     * Must be assigned before subscribing, because onSubscribe writes the Disposable into it and
     * reading an unset lateinit throws.
     */
    lateinit var evaluator: MaterialShowEvaluator

    var wasEmpty = false


    override fun onSubscribe(d: Disposable) {
        evaluator.disposable = d
    }

    override fun onNext(integers: List<Int>) {
        if (integers.isEmpty()) {
            if (wasEmpty) {
                evaluator.idSubject?.cleanupBuffer()
                evaluator.disposable?.dispose()
                evaluator.idSubject?.onComplete()
            }
            wasEmpty = true
        } else {
            wasEmpty = false
        }
    }

    override fun onError(e: Throwable) {
    }

    override fun onComplete() {
    }
}

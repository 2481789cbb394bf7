/*
 * The request runs on the IO scheduler and its result is set on the main thread. A missing service
 * gives an immediate result with code -1, and a stream error becomes a FeedbackResult built from
 * the throwable. Every subscription is collected so it can be dropped together with the view
 * model.
 */
package com.ai.fly.settings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ai.fly.base.bean.FeedbackResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import tv.athena.core.axis.Axis

/** Sends the feedback screen's form through FeedbackService; each outcome goes to [resultLiveData]. */
class FeedbackViewModel : ViewModel() {

    @JvmField
    val resultLiveData = MutableLiveData<FeedbackResult>()

    private val disposables = CompositeDisposable()

    fun submit(fromType: Int, content: String, problemType: Int, contact: String?, materialId: String?, imagePath: String?) {
        val call = Axis.getService(FeedbackService::class.java)
            ?.feedback(fromType, content, problemType, contact, materialId, imagePath)
        if (call == null) {
            // setValue works only on the main thread, so submit must be called from there.
            resultLiveData.value = FeedbackResult(-1, "no feedback service")
            return
        }
        disposables.add(call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resultLiveData.value = it }, { resultLiveData.value = FeedbackResult(it) }))
    }

    override fun onCleared() {
        // Disposing pending sends here stops results from being posted after the view model is
        // cleared.
        disposables.clear()
    }
}

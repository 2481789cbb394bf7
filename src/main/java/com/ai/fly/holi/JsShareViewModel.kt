/*
 * Passes share results as LiveData so the share fragment can forward each posted value to its
 * listener.
 */
package com.ai.fly.holi

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.dralavo.arch.viewmodel.BaseAndroidViewModel

class JsShareViewModel(context: Application) : BaseAndroidViewModel(context) {

    val shareResult = MutableLiveData<Boolean>()

    fun postShareResult(status: Boolean) {
        // Sets the value directly instead of posting it, so observers are notified at once when
        // this is called on the main thread.
        shareResult.value = status
    }

}

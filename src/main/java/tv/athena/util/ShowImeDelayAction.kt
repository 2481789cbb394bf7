package tv.athena.util

import android.app.Activity
import android.view.View
import kotlinx.coroutines.CoroutineScope

/**
 * Function that is executed to show IME with a delay.
 */
internal class ShowImeDelayAction(val activity: Activity, val view: View) :
    (CoroutineScope) -> Unit {

    /**
     * The coroutine scope argument is ignored; only activity and view are used.
     */
    override fun invoke(p1: CoroutineScope) {
        ImeHelper.showIme(activity, view)
    }
}

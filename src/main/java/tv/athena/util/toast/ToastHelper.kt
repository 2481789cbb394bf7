/*
 * Shows toasts centred on screen through ToastCompat, using the application context from
 * RuntimeInfo. Every toast starts as LENGTH_LONG. The resource overload looks up the string first,
 * and the duration overload replaces the length before showing.
 */
package tv.athena.util.toast

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import tv.athena.util.RuntimeInfo

/**
 * A helper class to work with toast
 *
 */
object ToastHelper {

    @JvmStatic
    fun show(message: String) {
        makeToast(message).show()
    }

    @JvmStatic
    fun show(own: Int) {
        makeToast(own).show()
    }

    @JvmStatic
    fun show(message: String, dur: Int) {
        makeToast(message).apply {
            // The duration is set after creation, replacing the LENGTH_LONG default.
            duration = dur
        }.show()
    }

    private fun getContext(): Context {
        return RuntimeInfo.appContext
    }

    private fun makeToast(message: String): Toast =
            ToastCompat.makeText(getContext(), message, Toast.LENGTH_LONG).apply {
                setGravity(Gravity.CENTER, 0, 0)
            }

    private fun makeToast(own: Int): Toast {
        // An unknown resource id makes getString throw before any toast is made.
        val message = getContext().getString(own)
        return makeToast(message)
    }
}

/*
 * Shows the soft keyboard for a view after focusing it; SHOW_IMPLICIT marks the request as not
 * made explicitly by the user.
 */
package tv.athena.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object ImeHelper {

    /** Focuses [view] and shows the soft keyboard for it. */
    @JvmStatic
    fun showIme(activity: Activity, view: View) {
        view.requestFocus()
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}

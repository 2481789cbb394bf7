/*
 * Passes straight to Toast.makeText; the caller still has to call show().
 */
package tv.athena.util.toast

import android.content.Context
import android.widget.Toast

object ToastCompat {

    @JvmStatic
    fun makeText(context: Context, text: CharSequence, duration: Int): Toast = Toast.makeText(context, text, duration)
}

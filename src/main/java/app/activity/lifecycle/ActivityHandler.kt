/*
 * Callback an interceptor calls to hand control onward.
 */
package app.activity.lifecycle

import android.app.Activity

interface ActivityHandler {
    fun onActivity(activity: Activity?)
}

/*
 * One chain step; the chain continues only via handler.onActivity.
 */
package app.activity.lifecycle

import android.app.Activity

interface ActivityInterceptor {
    fun intercept(activity: Activity?, handler: ActivityHandler)
}

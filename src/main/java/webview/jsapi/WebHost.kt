/*
 * Host contract that gives web code its Activity and receives integer status updates.
 */
package webview.jsapi

import android.app.Activity

interface WebHost {
    fun getActivity(): Activity
    fun onStatusChanged(status: Int)
}

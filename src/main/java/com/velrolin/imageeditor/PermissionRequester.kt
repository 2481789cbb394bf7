/*
 * request checks the host, then the current grant, and only when both checks pass adds a view-less
 * RequestFragment that asks for the permission. That fragment answers the callback once and
 * removes itself. The permission is READ_MEDIA_IMAGES from Android 13 on and READ_EXTERNAL_STORAGE
 * before.
 */
package com.velrolin.imageeditor

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Asks for the permission to read the user's images before the picker opens: the callback hears
 * onSuccess when it is granted (at once when it was already), onFail with the reason otherwise.
 */
class PermissionRequester(private val activity: Activity?) {

    interface Callback {
        fun onSuccess()
        fun onFail(msg: String?)
    }

    fun request(callback: Callback) {
        // An activity that is not a FragmentActivity, or one that is finishing, fails at once;
        // with a null activity the message is null.
        val host = activity as? FragmentActivity
        if (host == null || host.isFinishing) {
            callback.onFail(activity?.getString(R.string.imageeditor_permission_denied))
            return
        }
        if (ContextCompat.checkSelfPermission(host, PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            callback.onSuccess()
            return
        }
        val fragment = RequestFragment().also { it.callback = callback }
        // Committed now so the fragment is attached before it asks, since requestPermissions needs
        // an attached fragment.
        host.supportFragmentManager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
        @Suppress("DEPRECATION")
        fragment.requestPermissions(arrayOf(PERMISSION), REQUEST_CODE)
    }

    /** A fragment without view that receives the permission's answer. */
    class RequestFragment : Fragment() {
        var callback: Callback? = null

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            @Suppress("DEPRECATION")
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            if (requestCode != REQUEST_CODE) return
            // An empty result, as when the request is cancelled, counts as denied.
            val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            val message = getString(R.string.imageeditor_permission_denied)
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            callback?.let { if (granted) it.onSuccess() else it.onFail(message) }
            // Cleared so a repeated answer cannot call back twice.
            callback = null
        }
    }

    companion object {
        private const val TAG = "image_permission_requester"
        private const val REQUEST_CODE = 0x1D1

        private val PERMISSION = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
    }
}

package com.ai.fly.biz.base

import android.app.AlertDialog
import android.content.pm.PackageManager
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ai.fly.base.BaseActivity
import loading.LoadingOverlay
import loading.LoadingView

/**
 * Base of the app's screens: a [BaseActivity] whose loading view is the common overlay.
 */
abstract class BizBaseActivity : BaseActivity() {
    override fun createLoadingView(): LoadingView = LoadingOverlay(this)

    /** Makes [toolbar] the action bar, with a back arrow that goes back. */
    fun initToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private val permissionCallbacks = HashMap<Int, Pair<() -> Unit, () -> Unit>>()

    /** Runs [granted] when all [permissions] are held, else asks for them and runs [granted] or [denied] on the answer. */
    fun requestPermission(permissions: Array<String>, requestCode: Int, granted: () -> Unit, denied: () -> Unit) {
        if (permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
            granted()
            return
        }
        permissionCallbacks[requestCode] = granted to denied
        ActivityCompat.requestPermissions(this, permissions, requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val callbacks = permissionCallbacks.remove(requestCode) ?: return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            callbacks.first()
        } else {
            callbacks.second()
        }
    }

    /** Tells the user why a permission is needed; [onDismiss] runs when the dialog closes. */
    fun showPermissionDialog(tips: String, onDismiss: (() -> Unit)? = null) {
        AlertDialog.Builder(this)
            .setMessage(tips)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { onDismiss?.invoke() }
            .show()
    }
}

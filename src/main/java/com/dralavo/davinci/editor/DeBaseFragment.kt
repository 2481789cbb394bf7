/*
 * Shared base for the editor's fragments, giving them a short toast, a two-button dialog and a
 * reusable progress dialog, all built through DavinciComponents. Each helper does nothing when the
 * fragment has no context or activity, or when no dialog factory is provided.
 */
package com.dralavo.davinci.editor

import android.content.DialogInterface
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.dralavo.davinci.DialogFactory
import com.dralavo.davinci.R

abstract class DeBaseFragment : Fragment() {

    /**
     * Created on the first showProgressDialog call and reused after that; stays null while no
     * factory is available.
     */
    protected var progressDialog: DialogFactory.ProgressDialog? = null

    protected fun showToast(resId: Int, vararg args: Any){
        context?.let {
            // The resource string is formatted with args.
            Toast.makeText(it, it.getString(resId, *args), Toast.LENGTH_SHORT).show()
        }
    }

    protected fun showDialog(title: String? = null, message: String? = null,
        positiveText: String, positiveListener: (dialog: DialogInterface?, which: Int)->Unit,
        negativeText: String? = null, negativeListener: ((dialog: DialogInterface?, which: Int)->Unit)? = null,
        listener: DialogInterface.OnCancelListener? = null) {
        activity?.let {activity ->
            DavinciComponents.provideDialogFactory()?.showDialog(
                activity,
                title, message,
                positiveText, positiveListener,
                negativeText, negativeListener,
                listener
            )
        }
    }

    protected fun showLoading(msg: String) {
        showProgressDialog(msg, R.drawable.davinci_make_segment_progress)
    }

    protected fun showProgressDialog(msg: String, resId: Int) {
        // Returns without showing anything while the fragment is detached from its activity.
        val activity = this.activity ?: return
        if (progressDialog == null) {
            progressDialog = DavinciComponents.provideDialogFactory()?.createDialog(activity)
        }

        progressDialog?.let { dialog ->
            dialog.show(msg, resId)
        }
    }

    protected fun hideProgressDialog() {
        // Dismisses without clearing the field, so a later show reuses the same dialog.
        progressDialog?.dismiss()
    }
}

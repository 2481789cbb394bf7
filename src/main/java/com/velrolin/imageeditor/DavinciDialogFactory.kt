/*
 * Supplies DialogFactory with progress dialogs backed by VFlyDainciProgressDialog. show applies
 * the message, image, image size and cancel listener before displaying the dialog.
 */
package com.velrolin.imageeditor

import android.app.Activity
import android.content.DialogInterface
import com.dralavo.davinci.DialogFactory

class DavinciDialogFactory : DialogFactory {

    class InnerDialog(context: Activity) : VFlyDainciProgressDialog(context), DialogFactory.ProgressDialog {

        override fun show(msg: String?, res: Int, cancelListener: DialogInterface.OnCancelListener?) {
            setMessage(msg)
            setImageResource(res)
            // The sizes are in dp; setImageLayoutParams multiplies them by the display density.
            setImageLayoutParams(135,80)
            setOnCancelListener(cancelListener)
            // This calls VFlyDainciProgressDialog.show, which also starts the animation.
            super.show()
        }

        override fun dismiss() {
            super.dismiss()
        }
    }

    override fun createDialog(activity: Activity): DialogFactory.ProgressDialog {
        return InnerDialog(activity)
    }
}

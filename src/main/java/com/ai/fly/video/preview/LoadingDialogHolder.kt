/*
 * Holds a loading dialog and an SVGA view so callers can dismiss the one and stop the other.
 */
package com.ai.fly.video.preview

import com.ai.fly.base.widget.CommonProgressDialog
import com.opensource.svgaplayer.SVGAImageView

class LoadingDialogHolder {

    var svgaView: SVGAImageView? = null
    // 正在加载的dialog
    var progressDialog:CommonProgressDialog? = null

    fun hideLoading() {
        dismissLoading()
    }

    fun dismissLoading() {
        // Dismisses only a showing dialog, and any exception from dismiss is swallowed.
        if (progressDialog?.isShowing == true) {
            try {
                progressDialog?.dismiss()
            } catch (e: Exception) {
                // ignore
            }
        }


    }
    fun stopAnimation(){
        svgaView?.stopAnimation()
    }

}

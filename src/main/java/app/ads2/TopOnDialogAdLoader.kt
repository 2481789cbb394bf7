/*
 * Adapts a TopOnDialogNativeUnifiedView to AdLoader; the lifecycle calls forward to it and do
 * nothing until createAdView has built it.
 */
package app.ads2

import android.content.Context
import android.view.View
import adloader.AdLoader
import com.dralavo.toponads.widget.TopOnDialogNativeUnifiedView

class TopOnDialogAdLoader : AdLoader {

    private var dialogView: TopOnDialogNativeUnifiedView? = null

    /**
     * All arguments, including the Boolean listener, pass into the view, and each call replaces
     * the kept one.
     */
    override fun createAdView(context: Context, width: Int, height: Int, adId: String, listener: ((Boolean) -> Unit)?): View? {
        dialogView = TopOnDialogNativeUnifiedView(context, width, height, adId, listener)
        return dialogView
    }

    override fun loadAd() {
        dialogView?.loadAd()
    }

    override fun pause() {
        dialogView?.pause()
    }

    override fun resume() {
        dialogView?.resume()
    }

    override fun destroy() {
        dialogView?.destroy()
    }
}

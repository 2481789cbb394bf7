package com.dralavo.webview

import android.app.Activity
import android.content.Context
import android.content.Intent

/** The page of an ad's link, under the page's own title. */
class AdWebViewActivity : CommonWebViewActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context, url: String) {
            val intent = Intent(context, AdWebViewActivity::class.java).putExtra("url", url)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}

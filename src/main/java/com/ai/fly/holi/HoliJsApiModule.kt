/*
 * Serves as the "ui" JavaScript bridge for a web page, and invoke picks an action by method name:
 * add a share fragment, remove it, or download a media file into the app cache. The
 * jsShareFragment field is shared state. showShareDialog sets it, and hideShareDialog and release
 * dismiss it and clear it. Share events go back to JavaScript through ShareCallbackBridge as
 * serialized ResultData. saveFile runs only with storage permission and an http-style URL, and it
 * downloads the file only when the file is not already cached.
 */
package com.ai.fly.holi

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.webkit.MimeTypeMap
import androidx.annotation.Keep
import androidx.core.content.PermissionChecker
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.Md5Util
import com.dralavo.log.Logger
import com.dralavo.storage.downloader.Downloader
import com.obdelia.webview.api.IJsApiModule
import com.obdelia.webview.api.IWebViewService
import com.obdelia.webview.bean.ResultData
import com.ai.fly.utils.MediaStoreUtil
import java.io.File
import tv.athena.core.axis.Axis
import webview.jsapi.WebHost

@Keep
class HoliJsApiModule : IJsApiModule {
    companion object {
        const val TAG = "HoliJsApiModule"
    }

    /**
     * On Android 13 and later every listed media permission must be granted; earlier versions need
     * only write external storage. A false result makes saveFile return silently.
     */
    private fun checkStoragePermission(context: Context): Boolean {
        return if(MediaStoreUtil.isAndroid13OrLater()){
            (PermissionChecker.checkSelfPermission(
                context,
                Manifest.permission.READ_MEDIA_AUDIO
            ) == PackageManager.PERMISSION_GRANTED) && (PermissionChecker.checkSelfPermission(
                context,
                Manifest.permission.READ_MEDIA_IMAGES
            ) == PackageManager.PERMISSION_GRANTED) && (PermissionChecker.checkSelfPermission(
                context,
                Manifest.permission.READ_MEDIA_IMAGES
            ) == PackageManager.PERMISSION_GRANTED)
        }else{
            PermissionChecker.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }
    }


    /**
     * Holds the fragment last added by showShareDialog so that it can be dismissed later; it is
     * null when none has been added or after hideShareDialog.
     */
    private var jsShareFragment: JsShareFragment? = null

    // Forwards share events from the dialog to the JS callback.
    class ShareCallbackBridge(
        private val service: IWebViewService?,
        private val callback: IJsApiModule.JsApiCallback?,
    ) : JsShareFragment.JsShareListener {

        /**
         * Builds a ResultData with code 0 whose payload holds status "onClick" and the share type,
         * then passes its JSON to the JavaScript callback wrapped in single quotes.
         */
        override fun onShareStarted(shareType: String) {
            JsonObject().run {
                addProperty("status", "onClick")
                addProperty("shareType", shareType)
                ResultData(0, "", this)
            }.let {
                Logger.log(TAG, "onShareClick=>'${service!!.toJson(it)}'")
                callback?.invokeCallback("'${service!!.toJson(it)}'")
            }
        }


        /**
         * Sends the same payload shape as onShareStarted, with status "onSuccess".
         */
        override fun onShareCompleted(shareType: String) {
            JsonObject().run {
                addProperty("status", "onSuccess")
                addProperty("shareType", shareType)
                ResultData(0, "", this)
            }.let {
                callback?.invokeCallback("'${service!!.toJson(it)}'")
                Logger.log(TAG, "onShareSuccess=>'${service!!.toJson(it)}'")
            }
        }
    }

    private fun hideShareDialog() {
        // Dismisses the fragment only while it is attached, but the field is cleared in every case
        // so the next showShareDialog starts fresh.
        if (jsShareFragment?.isAdded == true) {
            jsShareFragment?.dismiss()
        }
        jsShareFragment = null
    }

    private fun saveFile(context: Context, json: String) {
        Logger.log(TAG, "saveFile" + Thread.currentThread())

        // check storage permission
        if (!checkStoragePermission(context)) return

        Logger.log(TAG, "saveFile.param:" + json)

        // JSON that is not an object, or that lacks either key, does nothing.
        val jsonParser = JsonParser().parse(json)
        if (jsonParser is JsonObject) {
            if (jsonParser.has("url") && jsonParser.has("mimeType")) {
                val mimeType = jsonParser.get("mimeType").asString
                // The main type is the text before the slash, so "video/mp4" gives "video". Only
                // video and image produce a target file; any other type returns at the null check.
                val mainType = mimeType.split("/")[0]
                val url = jsonParser.get("url").asString

                // The prefix check is case-sensitive. URLs starting with lowercase or uppercase
                // http pass; any other scheme is logged and rejected.
                if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("HTTPS") && !url.startsWith(
                        "HTTP"
                    )
                ) {
                    Logger.log(TAG, "saveFile url error.url:" + url)
                    return
                }

                Logger.log(TAG, "saveFile origin url:" + url)
                val extensionName = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                var file: File? = null
                // Naming the file from the URL's MD5 maps the same URL to the same file each time.
                // For example, an image/png URL becomes result_image/holi_<md5>.png.
                val md5 = Md5Util.md5(url)
                if (mainType == "video") {
                    file = File(AppCacheFileUtil.getCacheDir("result_video"), "holi_" + md5 + "." + extensionName)
                } else if (mainType == "image") {
                    file = File(AppCacheFileUtil.getCacheDir("result_image"), "holi_" + md5 + "." + extensionName)
                }

                if (file == null) {
                    return
                }
                Logger.log(TAG, "saveFile.file:" + file.absolutePath)

                // An already cached file skips the download. Otherwise the URL is passed as both
                // the first and second Downloader argument, and DownloadCallback receives the
                // target file and context.
                if (!file.exists()) {
                    Downloader.download(
                        url,
                        url,
                        file.absolutePath,
                        DownloadCallback(file, context)
                    )
                }
            }
        }
    }

    override fun moduleName(): String = "ui"

    override fun invoke(
        method: String,
        param: String,
        callback: IJsApiModule.JsApiCallback?,
        webApi: WebHost,
    ): String {
        // This service is handed to the bridge and dereferenced when building the return value.
        val servicePie = Axis.getService(IWebViewService::class.java)

        when (method) {
            "showShareDialog" -> {
                if (webApi.getActivity() is FragmentActivity) {
                    (webApi.getActivity() as FragmentActivity).supportFragmentManager.let {
                        // A new fragment is added only if none tagged "JsShareFragment" exists, so
                        // repeated calls do not stack fragments.
                        if (it.findFragmentByTag("JsShareFragment") !is JsShareFragment) {
                            it.beginTransaction().run {
                                val fragment = JsShareFragment.newInstance(param)
                                jsShareFragment = fragment
                                fragment.setListener(
                                    ShareCallbackBridge(
                                        servicePie,
                                        callback
                                    )
                                )
                                // The fragment is placed in the activity's content container.
                                // commitAllowingStateLoss lets the transaction run even after the
                                // activity has saved its state.
                                add(android.R.id.content, fragment, "JsShareFragment")
                            }.commitAllowingStateLoss()
                        }
                    }
                }
            }
            "saveFile" -> {
                saveFile(webApi.getActivity(), param)
            }
            "hideShareDialog" -> hideShareDialog()
        }
        // Every method, including unknown ones, returns the same ResultData with code -1. Share
        // outcomes reach the page only through the callback.
        return servicePie!!.toJson(ResultData(-1, "", ""))
    }

    /**
     * Releasing the module dismisses any share fragment that is still attached.
     */
    override fun release() = hideShareDialog()
}

/*
 * Routes app links by their action query parameter. openUrl checks the scheme, the host and the
 * supportedActions list, then hands each action to a service looked up through Axis. It returns
 * false for rejected links; web/innershare and web/exweb also return false when their service is
 * missing.
 */
package com.dralavo.router

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.ai.fly.main.MainService
import com.ai.fly.material.edit.MaterialEditService
import com.dralavo.webview.WebViewService
import app.log2.LogFacade
import tv.athena.core.axis.Axis

object UrlRouter {
    /**
     * Actions outside this list return false before dispatch, so a new action needs both an entry
     * here and a branch below.
     */
    val supportedActions = arrayListOf<String>(
        "web/innershare",
        "web/exweb",
        "moment/promotelist",
        "moment/promotevideo",
        "main/magicpic"
    )

    /**
     * 跳转到指定url
     */
    fun openUrl(context: Context, url: String): Boolean {

        val uri = Uri.parse(url)
        // A URL with no scheme, such as "web?action=main/magicpic", is rejected here.
        if (TextUtils.isEmpty(uri.scheme) || TextUtils.isEmpty(uri.host)) {
            return false
        }

        val action = uri.getQueryParameter("action") ?: return false
        if (!supportedActions.contains(action)) {
            return false
        }

        return when (action) {
            "moment/promotelist" -> {
                // A missing videoId defaults to "0"; a non-numeric value returns false.
                val videoId = uri.getQueryParameter("videoId") ?: "0"
                val title = uri.getQueryParameter("title") ?: ""
                val videoIdValue = videoId.toLongOrNull() ?: return false
                Axis.getService(MainService::class.java)?.toLuLuChatChannelList(context, videoIdValue, title)
                true
            }
            "moment/promotevideo" -> {
                //播放视频 videoId
                val videoId = uri.getQueryParameter("videoId") ?: "0"
                // Same rule as promotelist: "abc" returns false, and a missing id sends 0.
                val videoIdValue = videoId.toLongOrNull() ?: return false
                Axis.getService(MainService::class.java)?.toLuLuChatPlayVideo(context, videoIdValue)
                true
            }
            "web/innershare" -> { //通用跳转
                // True only when the service exists and its call returns a non-null value.
                Axis.getService(MainService::class.java)?.toJssdkWebView(context, url) != null
            }
            "web/exweb" -> { // the page itself, without this action, in the browser
                (context as? Activity)?.let {
                    Axis.getService(WebViewService::class.java)?.gotoBrowser(it, withoutAction(uri))
                } != null
            }
            "main/magicpic" -> {  //显示魔法图片页面
                Axis.getService(MaterialEditService::class.java)?.jumpToMagicPic(context)
                LogFacade.i("NoneARouter", "MAGIC_PICT:$url")
                true
            }
            else -> {
                false
            }
        }
    }

    private fun withoutAction(uri: Uri): String {
        val builder = uri.buildUpon().clearQuery()
        for (name in uri.queryParameterNames.filter { it != "action" }) {
            uri.getQueryParameters(name).forEach { builder.appendQueryParameter(name, it) }
        }
        return builder.build().toString()
    }
}

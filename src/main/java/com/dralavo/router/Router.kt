package com.dralavo.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import app.log2.LogFacade

/**
 * Opens an action URL (`scheme://host?action=<path>&<params>`): the actions [UrlRouter] handles
 * first, then the screens registered with `@Route(path)`, looked up by the action's path. The
 * other query parameters go to the screen as string extras (its `@Autowired` names), as a route
 * built from a URI passes them. Returns false when nothing could be opened.
 */
object Router {
    private const val TAG = "Router"

    /** `@Route` path to screen, as the route table the annotations declare. */
    private val routes = mapOf(
        "/main/main" to "com.ai.fly.biz.main.MainActivity",
        "/material/edit" to "com.ai.fly.biz.material.edit.MaterialEditActivity",
        "/home/category" to "com.ai.fly.material.home.category.MaterialCategoryActivity",
        "/user/message" to "com.ai.fly.user.message.MessageActivity"
    )

    @JvmStatic
    fun open(context: Context, url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val uri = Uri.parse(url)
        if (TextUtils.isEmpty(uri.scheme) || TextUtils.isEmpty(uri.host)) return false
        if (UrlRouter.openUrl(context, url)) return true
        val action = uri.getQueryParameter("action") ?: return false
        val path = if (action.startsWith("/")) action else "/$action"
        val screen = routes[path]?.takeIf { isBuilt(it) }
        if (screen == null) {
            LogFacade.info(TAG, "no route for $path")
            return false
        }
        val intent = Intent().setClassName(context, screen)
        for (name in uri.queryParameterNames) {
            if (name != "action" && name != "r") intent.putExtra(name, uri.getQueryParameter(name))
        }
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
    }

    private fun isBuilt(className: String): Boolean = try {
        Class.forName(className)
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}

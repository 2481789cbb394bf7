package com.dralavo.router

import android.content.Context

/** The name the main screen uses for [Router]. */
object GourdRouter {
    fun open(context: Context, url: String?): Boolean = Router.open(context, url)
}

/*
 * Gives the axis lookup its IWebViewService by constructing a new WebViewServiceImpl on every
 * call.
 */
package com.obdelia.webview.api

import com.obdelia.webview.WebViewServiceImpl
import tv.athena.core.axis.AxisProvider

class `IWebViewService$$AxisBinder` : AxisProvider<IWebViewService> {
    override fun buildAxisPoint(axisPoint: Class<IWebViewService>): IWebViewService {
        return WebViewServiceImpl()
    }
}

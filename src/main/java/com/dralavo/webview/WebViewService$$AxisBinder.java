package com.dralavo.webview;

import webview.WebViewServiceImpl;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for WebViewService; it builds the WebViewServiceImpl registered for it with @ServiceRegister.
 */
public final class WebViewService$$AxisBinder implements AxisProvider<WebViewService> {

    @Override
    public WebViewService buildAxisPoint(final Class<WebViewService> clazz) {
        return new WebViewServiceImpl();
    }
}

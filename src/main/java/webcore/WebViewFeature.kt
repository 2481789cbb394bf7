package webcore

import java.io.Serializable

/** What a web page may use besides the page itself; a page gets the app's JS API modules. */
open class WebViewFeature : Serializable

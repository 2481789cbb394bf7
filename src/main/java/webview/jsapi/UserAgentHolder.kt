/*
 * Process-wide store for a user agent suffix, which stays null until setUserAgentSuffix is first
 * called.
 */
package webview.jsapi

object UserAgentHolder {

    private var userAgentSuffix: String? = null

    fun getUserAgentSuffix(): String? {
        return userAgentSuffix
    }

    fun setUserAgentSuffix(sUserAgentSuffix: String) {
        userAgentSuffix = sUserAgentSuffix
    }
}

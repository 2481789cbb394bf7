/*
 * Shows a banner inside the given container view.
 */
package interceptor

import android.view.ViewGroup

interface BannerHandler {
    fun show(container: ViewGroup)
}

/*
 * Adapts CommonLoadingView to LoadingView for one activity, forwarding show and hide;
 * attachToParent passes that activity as the parent.
 */
package loading

import android.app.Activity
import com.widget.CommonLoadingView

class LoadingOverlay(
    val activity: Activity,
) : LoadingView {

    val loadingView = CommonLoadingView(activity)

    override fun hide() {
        loadingView.hide()
    }

    override fun attachToParent() {
        loadingView.attachToParent(activity)
    }

    override fun show() {
        loadingView.show()
    }
}

/*
 * Click listener that ignores clicks ClickThrottle flags as too fast, runs onClickAction at once
 * unless the input bean requires an ad, and otherwise lets the input interceptor claim the click.
 * A claimed click is deferred: onResume replays onClickAction with the stored view, which is null
 * if no click came first.
 */
package ads

import adflow.PausableAction
import android.view.View
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.utils.ClickThrottle
import com.yy.bi.videoeditor.utils.LegacyShareUtils

abstract class DebouncedClickListener : PausableAction(),
        View.OnClickListener {

    override fun onResume() {
        onClickAction(clickedView)
    }

    override fun onClick(v: View) {
        if (ClickThrottle.isFastClick(500L)) return
        clickedView = v
        if (!LegacyShareUtils.requiresAd(getInputBean())) {
            // proceed to next step directly
            onClickAction(v)
        } else {
            // need watching ads
            if (ServiceLocator.getInstance().getInputInterceptor().intercept(v, this)) {
                // wait until resumed
            } else {
                onClickAction(v)
            }
        }
    }

    abstract fun getInputBean(): InputBean?

    abstract fun onClickAction(view: View?)

    private var clickedView: View? = null
}

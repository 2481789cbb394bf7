/*
 * Reduces surface holder callbacks to one availability flag: every surfaceChanged reports true and
 * surfaceDestroyed reports false. surfaceCreated reports nothing, so subclasses first hear of a
 * usable surface once its size or format is known.
 */
package ads

import android.view.SurfaceHolder
import com.yy.skymedia.SkyEditPlayerView

abstract class SurfaceCallbackAdapter : SkyEditPlayerView.OnSurfaceHolderCallback {

    abstract fun onSurfaceAvailable(avail: Boolean)

    override fun surfaceCreated(holder: SurfaceHolder?) {
    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        onSurfaceAvailable(true)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        onSurfaceAvailable(false)
    }
}

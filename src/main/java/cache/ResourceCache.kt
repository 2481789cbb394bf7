package cache

import com.bumptech.glide.Glide
import com.dralavo.commonutil.system.RuntimeContext

/**
 * The app-wide cache of decoded image resources (Glide's memory cache), dropped when the editor
 * closes so its bitmaps do not outlive it.
 */
object ResourceCache {

    @JvmStatic
    fun clear() {
        Glide.get(RuntimeContext.getContext()).clearMemory()
    }
}

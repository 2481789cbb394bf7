package resource

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.dralavo.commonutil.system.RuntimeContext

/** The application's resources, for code that has no Context at hand. */
object ResourceUtils {

    @JvmStatic
    fun getString(@StringRes resId: Int): String = RuntimeContext.getApplicationContext().getString(resId)

    @JvmStatic
    fun getDrawable(@DrawableRes resId: Int): Drawable =
        ContextCompat.getDrawable(RuntimeContext.getApplicationContext(), resId)!!
}

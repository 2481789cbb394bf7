package interceptor

import android.view.View
import com.yy.bi.videoeditor.pojo.InputBean

/**
 * Stands between a tap on a locked input and the input itself (an ad first, for instance).
 */
interface InputInterceptor {
    /**
     * True when the input is held back; callback then hears how it ended.
     */
    fun intercept(view: View?, callback: InputCallback?): Boolean

    /**
     * Whether the input of bean is locked.
     */
    fun interceptBean(bean: InputBean?): Boolean

    fun onBeanUpdated(bean: InputBean?)
}

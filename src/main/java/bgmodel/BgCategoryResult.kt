package bgmodel

import androidx.annotation.Keep
import com.ai.fly.base.bean.BasicRestResponse
import com.dralavo.templatemaker.bean.TmpBgVideo

/**
 * One page of a background category's videos (umake/getBgVideoListByCate). A negative code is a failure.
 */
@Keep
class BgCategoryResult : BasicRestResponse() {
    @JvmField
    var data: Data? = null

    @Keep
    class Data {
        @JvmField
        var list: MutableList<TmpBgVideo>? = null

        /** The number of pages. */
        @JvmField
        var totalPage: Int = 0
    }
}

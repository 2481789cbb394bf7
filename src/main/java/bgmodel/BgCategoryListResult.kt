package bgmodel

import androidx.annotation.Keep
import com.ai.fly.base.bean.BasicRestResponse
import com.dralavo.templatemaker.bgcategory.bean.TmpBgCategory

/** The background categories (umake/getBgVideoCate). A negative code is a failure. */
@Keep
class BgCategoryListResult : BasicRestResponse() {
    @JvmField
    var data: List<TmpBgCategory>? = null
}

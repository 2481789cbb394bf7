package bgmodel

import androidx.annotation.Keep
import com.ai.fly.base.bean.BasicRestResponse

/** The answer to a posted effect video (umake/logUserMakeEffect): the id of the moment it made. */
@Keep
class MakeEffectLogResult : BasicRestResponse() {
    @JvmField
    var data: Data? = null

    @Keep
    class Data {
        @JvmField
        var id: Long = 0
    }
}

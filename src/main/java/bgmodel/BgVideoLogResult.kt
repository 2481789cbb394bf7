package bgmodel

import androidx.annotation.Keep
import com.ai.fly.base.bean.BasicRestResponse

/** The answer to a posted background video (umake/logUserBgVideo): the id the server gave it. */
@Keep
class BgVideoLogResult : BasicRestResponse() {
    @JvmField
    var data: Data? = null

    @Keep
    class Data(@JvmField var bgVideoId: Long = 0)
}

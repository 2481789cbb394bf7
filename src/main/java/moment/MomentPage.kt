package moment

import com.ai.fly.base.wup.VF.MomentWrap
import com.dralavo.arch.repository.DataFrom

/**
 * One page of a moment list as it arrived: the cursor it was asked with, the server's next cursor
 * (-1 when there is none), where it came from, and its moments (null when the request failed).
 */
class MomentPage(
    val requestCursor: Long,
    val nextCursor: Long,
    val from: DataFrom?,
    val rsp: List<MomentWrap>?
)

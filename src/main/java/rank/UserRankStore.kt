package rank

import com.ai.fly.login.LoginService
import tv.athena.core.axis.Axis
import vip.VipRank

/**
 * The rank the user's profile should carry now: VIP while the user is a member (e.g. right after a
 * subscription), otherwise the rank the profile already has.
 */
object UserRankStore {

    @JvmStatic
    fun currentRank(): Int {
        val loginService = Axis.getService(LoginService::class.java) ?: return 0
        if (loginService.isMember()) {
            return VipRank.VIP.value()
        }
        return loginService.getUserProfile()?.iRank ?: 0
    }
}

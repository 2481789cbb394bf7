package session

import com.ai.fly.login.LoginService
import tv.athena.core.axis.Axis

/**
 * The signed-in user as the network layer sees it.
 */
object UserSession {

    /** The uid of the signed-in user, 0 when nobody is signed in or there is no login service. */
    @JvmStatic
    fun getUid(): Long = Axis.getService(LoginService::class.java)?.getUid() ?: 0L
}

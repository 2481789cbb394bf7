package wuplogin

import com.ai.fly.base.wup.VF.LoginRsp

/**
 * Outcome of a WUP login: [resultCode] is the server's code, [needInitUserInfo] asks for the
 * profile (nickname, avatar) to be set before the login counts, [loginRsp] is the server's reply.
 */
class LoginResult(
    var success: Boolean,
    val resultCode: Int,
    val message: String?,
    val needInitUserInfo: Boolean,
    val loginRsp: LoginRsp?
)

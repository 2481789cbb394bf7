package wuplogin

import com.ai.fly.base.wup.VF.LoginRsp

/**
 * Outcome of a WUP login: [resultCode] (also read as [code]) is the server's code, [needInitUserInfo]
 * asks for the profile (nickname, avatar) to be set before the login counts, [loginRsp] is the
 * server's reply. [success] is set later when that profile upload completes the login.
 */
class LoginResult(
    var success: Boolean,
    val resultCode: Int,
    val message: String?,
    val needInitUserInfo: Boolean,
    val loginRsp: LoginRsp?
) {
    val code: Int get() = resultCode
}

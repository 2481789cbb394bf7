package wuplogin

import com.ai.fly.base.wup.VF.LoginRsp

/**
 * The outcome of a login with the server: whether it succeeded, the server's result code and message,
 * whether the user still has to upload a profile first, and the server's answer. [success] is set
 * later when that profile upload completes the login.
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

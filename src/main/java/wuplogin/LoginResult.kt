package wuplogin

import com.ai.fly.base.wup.VF.LoginRsp

/**
 * The outcome of a login with the server: whether it succeeded, the server's result code and message,
 * whether the user still has to upload a profile, and the server's answer.
 */
class LoginResult(
    val success: Boolean,
    val resultCode: Int,
    val message: String?,
    val toUploadProfile: Boolean,
    val rsp: LoginRsp?
)

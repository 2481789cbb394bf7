// Stand-in for the overseas account SDK's sign-in result (Google/Facebook sign-in is not rebuilt).
package com.dralavo.overseaaccount.entity

class AccountLoginResult {
    enum class ResultCode { SUCCESS, CANCEL, FAIL }

    class UserInfo {
        var openId: String? = null
    }

    var resultCode: ResultCode = ResultCode.FAIL
    var loginType: Int = 0
    var token: String? = null
    var accountId: String? = null
    var nickname: String? = null
    var avatar: String? = null
    /** The account's profile picture. */
    var userIconUrl: String? = null
    var userInfo: UserInfo? = null
    var errorMessage: String? = null
}

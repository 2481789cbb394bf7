// Stand-in for the overseas account SDK's sign-in listener (Google/Facebook sign-in is not rebuilt).
package com.dralavo.overseaaccount

import com.dralavo.overseaaccount.entity.AccountLoginResult
import thirdlogin.ThirdLoginRequest

fun interface LoginListener {
    fun onLoginResult(request: ThirdLoginRequest?, result: AccountLoginResult?)
}

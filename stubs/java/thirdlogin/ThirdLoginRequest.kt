// Stand-in for the overseas account SDK's sign-in request (Google/Facebook sign-in is not rebuilt).
package thirdlogin

/** A sign-in request: loginType 5 = Facebook, 6 = Google; requestId tags the caller. */
class ThirdLoginRequest {
    var loginType: Int = 0
    var requestId: Int = 0
}

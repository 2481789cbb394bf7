// Stand-in for the TopOn/AnyThink SDK's com.anythink.splashad.api.ATSplashAdExtraInfo, which no
// registry serves. Only its type is used, in ATSplashAdListener.
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}

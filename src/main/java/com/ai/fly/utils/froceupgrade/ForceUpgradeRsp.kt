/*
 * Gson-mapped body of the upgrade check, adding a data object to BasicRestResponse; forceUpgrade
 * and interactiveAd default to 0 and the other fields to null when the server omits them.
 */
package com.ai.fly.utils.froceupgrade

import androidx.annotation.Keep
import com.ai.fly.base.bean.BasicRestResponse
import com.google.gson.annotations.SerializedName

@Keep
class ForceUpgradeRsp : BasicRestResponse() {

  var data: ForceUpgrade? = null

  data class ForceUpgrade(
      // 1 强制更新，0 非强制更新
      @SerializedName("force_update")
      var forceUpgrade: Int = 0,
      @SerializedName("version_range")
      var versionRange: List<String>? = null,
      // 广告平台的名字
      @SerializedName("ad_platform")
      var adPlatform: String? = null,
      @SerializedName("interactive_ad")
      var interactiveAd: Int = 0) {

    override fun toString(): String {
      return "ForceUpgrade(forceUpgrade=$forceUpgrade, versionRange=$versionRange, adPlatform=$adPlatform, interactiveAd=$interactiveAd)"
    }
  }
}

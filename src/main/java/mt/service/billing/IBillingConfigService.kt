/*
 * Declares read access to billing settings: subscription style, third-party, Play billing and
 * proxy config, SKU ids, video sort, free-trial visibility and intro texts. It also has one setter
 * that takes a BillingConfig.
 */
package mt.service.billing

import androidx.annotation.Keep
import yf.BillingConfig

@Keep
interface IBillingConfigService {
    fun getSubStyle() : Int
    fun getThirdPartyBillingConfig() : String
    fun getPlaybillingConfig() : String
    fun getVideoSort() : String
    fun getPlayBillingBase64EncodePublicKey() : String
    fun getCurrentSkuId() : String
    fun getHistorySkuId() : String
    fun setBillingConfig(config : BillingConfig)
    fun getProxyConfig() : String
    fun showFrreTry(): Boolean
    fun getFreeTryIntfoTextList(): List<String>
    fun getStyle2IntroTextList(): List<String>
}

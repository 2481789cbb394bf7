/*
 * Supplies the set of ad-unit IDs by choosing between a remote config entry and two ID sets parsed
 * from JSON written into the code. The init block parses the first set into defaultGpAdIds once.
 * When adPlatform equals "GP", getAdmobIds swaps in the second embedded set, queries
 * ConfigManager, and falls back to whichever set is current if the config gives null. Every
 * accessor and property below routes to getAdmobIds. setRegionType only writes adPlatform, so the
 * platform must be set before a lookup for it to take effect.
 */
package app.ads3

import android.text.TextUtils
import com.ad.admob.GpAdIds
import com.dralavo.config.ConfigManager
import com.dralavo.log.GourdLog
import json.JsonUtil

object AdIdsProvider {

    /**
     * Compared only against "GP" in getAdmobIds. Any other value, including this initial one,
     * makes the lookup return the set parsed in the init block.
     */
    var adPlatform = "TopOn"

    //默认值，获取不到配置时使用
    private var defaultGpAdIds : GpAdIds? = null

    /**
     * Runs once, on first access to the object, so defaultGpAdIds holds the first embedded set
     * before any method runs. If parsing throws, the trace is printed and the field stays null.
     */
    init {
        try {
            val jsonStr = "{\"materialRewardedAdIdV2\":\"YOUR_TOPON_PLACEMENT_ID_1\",\"materialInterstitialAdIdV2\":\"YOUR_TOPON_PLACEMENT_ID_2\",\"mediaPickerAdId\":\"YOUR_TOPON_PLACEMENT_ID_3\",\"musicSelectAdId\":\"YOUR_TOPON_PLACEMENT_ID_3\",\"searchBannerAdId\":\"YOUR_TOPON_PLACEMENT_ID_3\",\"materialEditDownloadAdId\":\"YOUR_TOPON_PLACEMENT_ID_4\",\"materialEditCompositeAdId\":\"YOUR_TOPON_PLACEMENT_ID_4\",\"materialEditBottomBannerAdId\":\"YOUR_TOPON_PLACEMENT_ID_5\",\"appExitDialogAdId\":\"YOUR_TOPON_PLACEMENT_ID_4\",\"homeMaterialFlowAdId\":\"YOUR_TOPON_PLACEMENT_ID_6\",\"materialCategoryFlowAdId\":\"YOUR_TOPON_PLACEMENT_ID_6\",\"splashAdId1\":\"YOUR_TOPON_PLACEMENT_ID_2\",\"splashAdId2\":\"YOUR_TOPON_PLACEMENT_ID_7\",\"pushInterstitialAdId\":\"YOUR_TOPON_PLACEMENT_ID_8\",\"splashScreenInterstitialAdId\":\"YOUR_TOPON_PLACEMENT_ID_9\",\"inputLockMoreAdId\":\"YOUR_TOPON_PLACEMENT_ID_1\",\"appOpenAdId\":\"YOUR_TOPON_PLACEMENT_ID_10\",\"materialEditInterAdId\":\"YOUR_TOPON_PLACEMENT_ID_11\",\"resultPageBackInterAdId\":\"YOUR_TOPON_PLACEMENT_ID_12\",\"magicPictureSelectImageInterAdId\":\"YOUR_TOPON_PLACEMENT_ID_13\",\"magicPictureLockRewardedAdId\":\"YOUR_TOPON_PLACEMENT_ID_14\",\"musicInterAdId\":\"YOUR_TOPON_PLACEMENT_ID_15\",\"waterDelRewardedAdId\":\"YOUR_TOPON_PLACEMENT_ID_16\",\"homePageBannerAdId\":\"YOUR_TOPON_PLACEMENT_ID_17\",\"homePageBannerAdId2\":\"YOUR_TOPON_PLACEMENT_ID_18\",\"categoryPageBannerAdId\":\"YOUR_TOPON_PLACEMENT_ID_19\",\"videoToMusicRewardedAdId\":\"YOUR_TOPON_PLACEMENT_ID_20\",\"stringInputRewardAdId\":\"YOUR_TOPON_PLACEMENT_ID_21\",\"stringInputPageBannerId\":\"YOUR_TOPON_PLACEMENT_ID_17\",\"materialEditRewardAdId\":\"YOUR_TOPON_PLACEMENT_ID_22\"}"
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    defaultGpAdIds = JsonUtil.fromJson(
                        jsonStr,
                        GpAdIds::class.java
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Overwrites defaultGpAdIds with a second embedded set on every call; getAdmobIds puts the
     * previous set back after its lookup.
     */
    fun loadDefaultGpAdIds() {
        try {
            val jsonStr = "{\"materialRewardedAdIdV2\": \"YOUR_ADMOB_AD_UNIT_ID_1\",\"materialInterstitialAdIdV2\": \"YOUR_ADMOB_AD_UNIT_ID_2\",\"mediaPickerAdId\": \"YOUR_ADMOB_AD_UNIT_ID_3\",\"musicSelectAdId\": \"YOUR_ADMOB_AD_UNIT_ID_3\",\"searchBannerAdId\": \"YOUR_ADMOB_AD_UNIT_ID_3\",\"materialEditDownloadAdId\": \"YOUR_ADMOB_AD_UNIT_ID_4\",\"materialEditCompositeAdId\": \"YOUR_ADMOB_AD_UNIT_ID_4\",\"materialEditBottomBannerAdId\":\"YOUR_ADMOB_AD_UNIT_ID_5\",\"appExitDialogAdId\":\"YOUR_ADMOB_AD_UNIT_ID_4\",\"homeMaterialFlowAdId\":\"YOUR_ADMOB_AD_UNIT_ID_6\",\"materialCategoryFlowAdId\":\"YOUR_ADMOB_AD_UNIT_ID_6\",\"splashAdId1\":\"YOUR_ADMOB_AD_UNIT_ID_7\",\"splashAdId2\":\"YOUR_ADMOB_AD_UNIT_ID_8\",\"pushInterstitialAdId\":\"YOUR_ADMOB_AD_UNIT_ID_9\",\"inputLockMoreAdId\":\"YOUR_ADMOB_AD_UNIT_ID_1\",\"appOpenAdId\":\"YOUR_ADMOB_AD_UNIT_ID_10\",\"materialEditInterAdId\":\"YOUR_ADMOB_AD_UNIT_ID_2\",\"resultPageBackInterAdId\":\"YOUR_ADMOB_AD_UNIT_ID_11\",\"magicPictureSelectImageInterAdId\":\"YOUR_ADMOB_AD_UNIT_ID_12\",\"magicPictureLockRewardedAdId\":\"YOUR_ADMOB_AD_UNIT_ID_13\",\"musicInterAdId\":\"YOUR_ADMOB_AD_UNIT_ID_14\",\"waterDelRewardedAdId\":\"YOUR_ADMOB_AD_UNIT_ID_15\",\"homePageBannerAdId\":\"YOUR_ADMOB_AD_UNIT_ID_16\",\"categoryPageBannerAdId\":\"YOUR_ADMOB_AD_UNIT_ID_17\",\"videoToMusicRewardedAdId\":\"YOUR_ADMOB_AD_UNIT_ID_18\",\"materialEditRewardAdId\":\"YOUR_ADMOB_AD_UNIT_ID_19\"}"
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    defaultGpAdIds = JsonUtil.fromJson(
                        jsonStr,
                        GpAdIds::class.java
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Example: with adPlatform "GP" and no "gpAdmobIdsNew" config entry, the result is the second
     * embedded set, and defaultGpAdIds holds the first set again afterwards. If the second set
     * fails to parse, loadDefaultGpAdIds leaves the field unchanged, so the fallback becomes the
     * first set.
     */
    fun getAdmobIds(): GpAdIds? {
        var gpAdIds: GpAdIds?
        val initIds = defaultGpAdIds
        if (adPlatform == "GP") {
            loadDefaultGpAdIds()
            gpAdIds =
                ConfigManager.instance.getDefConfig("gpAdmobIdsNew", GpAdIds::class.java)

        } else {
            gpAdIds = defaultGpAdIds
        }
        GourdLog.info("GpAdIdConfig", "getAdmobIds from AppConfig")
        // Null when the config has no entry, or, on the non-GP path, when the init block failed to
        // parse. The fallback then returns the current default, which can itself be null.
        if (gpAdIds == null) {
            GourdLog.info("GpAdIdConfig", "getAdmobIds from defaultGpAdIds")
            gpAdIds = defaultGpAdIds
        }
        defaultGpAdIds = initIds

        return gpAdIds
    }

    // The names callers use for getAdmobIds and for setting adPlatform.

    fun get(): GpAdIds? = getAdmobIds()

    fun getAdIds(): GpAdIds? = getAdmobIds()

    fun getGpAdIds(): GpAdIds? = getAdmobIds()

    fun getIds(): GpAdIds? = getAdmobIds()

    fun ids(): GpAdIds? = getAdmobIds()

    fun provideIds(): GpAdIds? = getAdmobIds()

    val gpAdIds: GpAdIds?
        @JvmName("gpAdIds") get() = getAdmobIds()

    /**
     * Returns the object itself, so callers can reach it through instance.
     */
    val instance: AdIdsProvider
        get() = this

    /**
     * Only stores the string. It affects the next getAdmobIds call, not any result already
     * returned.
     */
    fun setRegionType(platform: String) {
        adPlatform = platform
    }
}

/*
 * Holds one set of ad unit IDs, one nullable string per placement in the app, as read from JSON
 * with Gson. Each property's SerializedName fixes its JSON key, so renaming a Kotlin property does
 * not change parsing. The companion object holds three string constants.
 */
package com.ad.admob

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from removing or renaming this class and its fields, which Gson finds
 * by reflection at run time. The properties are var, so parsed IDs can be replaced in place
 * afterwards.
 */
@Keep
data class GpAdIds(
    @SerializedName("materialInterstitialAdIdV2")
    var materialInterstitialAdIdV2: String?,
    @SerializedName("materialRewardedAdIdV2")
    var materialRewardedAdIdV2: String?,
    @SerializedName("mediaPickerAdId")
    var mediaPickerAdId: String?,
    @SerializedName("musicSelectAdId")
    var musicSelectAdId: String?,
    @SerializedName("searchBannerAdId")
    var searchBannerAdId: String?,
    @SerializedName("materialEditDownloadAdId")
    var materialEditDownloadAdId: String?,
    @SerializedName("materialEditCompositeAdId")
    var materialEditCompositeAdId: String?,
    @SerializedName("materialEditBottomBannerAdId")
    var materialEditBottomBannerAdId: String,
    @SerializedName("appExitDialogAdId")
    var appExitDialogAdId: String?,
    @SerializedName("homeMaterialFlowAdId")
    var homeMaterialFlowAdId: String?,
    @SerializedName("materialCategoryFlowAdId")
    var materialCategoryFlowAdId: String?,
    @SerializedName("splashAdId1")
    var splashAdId1: String?,
    @SerializedName("splashAdId2")
    var splashAdId2: String?,
    @SerializedName("inputLockMoreAdId")
    var inputLockMoreAdId: String?,
    @SerializedName("pushInterstitialAdId")
    var pushInterstitialAdId: String?,
    @SerializedName("splashScreenInterstitialAdId")
    var splashScreenInterstitialAdId: String?,
    @SerializedName("materialEditInterAdId")
    var materialEditInterAdId: String?,
    @SerializedName("resultPageBackInterAdId")
    var resultPageBackInterAdId: String?,
    @SerializedName("magicPictureSelectImageInterAdId")
    var magicPictureSelectImageInterAdId: String?,
    @SerializedName("magicPictureLockRewardedAdId")
    var magicPictureLockRewardedAdId: String?,
    @SerializedName("materialEditRewardAdId")
    var materialEditRewardAdId: String?,
    @SerializedName("appOpenAdId")
    var appOpenAdId: String?,
    @SerializedName("musicInterAdId")
    var musicInterAdId: String?,
    @SerializedName("waterDelRewardedAdId")
    var waterDelRewardedAdId: String?,
    @SerializedName("homePageBannerAdId")
    var homePageBannerAdId: String?,
    @SerializedName("homePageBannerAdId2")
    var homePageBannerAdId2: String?,
    @SerializedName("categoryPageBannerAdId")
    var categoryPageBannerAdId: String?,
    @SerializedName("videoToMusicRewardedAdId")
    var videoToMusicRewardedAdId: String?,
    @SerializedName("stringInputRewardAdId")
    var stringInputRewardAdId: String?,
    @SerializedName("stringInputPageBannerId")
    var stringInputPageBannerId: String?,
) {
    // Each constant is a compile-time String that is inlined at every use site, so changing its
    // value takes effect only where dependent code is recompiled.
    companion object {
        const val GpAdIdsKey = "gpAdmobIdsNew"
        const val TopOnAdIdsKey = "toponAdIds"
        const val FbAdIdsKey = "fbAdmobIds"
    }
}

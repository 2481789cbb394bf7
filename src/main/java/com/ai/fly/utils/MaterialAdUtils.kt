package com.ai.fly.utils

import android.content.Context
import android.content.pm.PackageManager
import android.text.format.DateUtils
import com.ai.fly.login.LoginService
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.commonutil.util.PrefUtils
import com.yy.bi.videoeditor.pojo.InputBean
import tv.athena.core.axis.Axis

/**
 * The lock and ad rules of a template (MaterialItem.biRequired names what unlocks it) and of its
 * ad-gated inputs. Submit states as the editor uses them: 0 ready, 2 ready and unlocked by an ad
 * today, 4 ready but the ad lock is still to be paid with an ad.
 */
object MaterialAdUtils {

    private const val LOCK_AD = 1
    private const val LOCK_SHARE = 2
    private const val LOCK_SUBSCRIBE = 3
    private const val LOCK_COMMENT = 4
    private const val LOCK_APP_INSTALL = 5
    private const val LOCK_MORE = 6

    /** The pay id a membership purchase is reported under (PaySuccessEvent). */
    private const val MEMBER_PAY_ID = "vip"

    /** Written also by the editor when an ad has been watched for the material. */
    private const val WATCH_AD_LOCK_PREFIX = "today_watch_ad_lock_"
    private const val WATCH_KEY_PREFIX = "watch_ad_key_"
    private const val COMMENT_UNLOCK_PREFIX = "material_comment_unlock_"

    private fun isMember(): Boolean = Axis.getService(LoginService::class.java)?.isMember == true

    private fun lockOf(item: MaterialItem?): Int = item?.biRequired ?: 0

    /** A material without any lock: it makes with the plain interstitial flow. */
    @JvmStatic
    fun isNormalAd(item: MaterialItem?): Boolean = lockOf(item) == 0

    @JvmStatic
    fun isAdLockMaterial(item: MaterialItem?): Boolean = lockOf(item) == LOCK_AD || lockOf(item) == LOCK_MORE

    /** An ad lock that plays the longer "lock more" rewarded ad. */
    @JvmStatic
    fun isLockMore(item: MaterialItem?): Boolean = lockOf(item) == LOCK_MORE

    @JvmStatic
    fun isShareLockMaterial(item: MaterialItem?): Boolean = lockOf(item) == LOCK_SHARE

    @JvmStatic
    fun isSubscribeLock(item: MaterialItem?): Boolean = lockOf(item) == LOCK_SUBSCRIBE

    /** A subscription lock is open to members only. */
    @JvmStatic
    fun isSubscribeUnlocked(item: MaterialItem?): Boolean = isMember()

    @JvmStatic
    fun isCommentLock(item: MaterialItem?): Boolean = lockOf(item) == LOCK_COMMENT

    @JvmStatic
    fun isCommentUnlocked(item: MaterialItem?): Boolean =
        item != null && PrefUtils.getBoolean(COMMENT_UNLOCK_PREFIX + item.biId, false)

    /** Opens the comment lock of the material [biId]: the user went to leave a comment. */
    @JvmStatic
    fun unlockComment(biId: String) {
        PrefUtils.putBoolean(COMMENT_UNLOCK_PREFIX + biId, true)
    }

    @JvmStatic
    fun isAppInstallLock(item: MaterialItem?): Boolean = lockOf(item) == LOCK_APP_INSTALL

    /** Whether the app the lock asks for (biRequiredExt.packageName) is installed. */
    @JvmStatic
    fun isLockAppInstalled(context: Context?, item: MaterialItem?): Boolean {
        val packageName = item?.biRequiredExt?.packageName
        if (context == null || packageName.isNullOrEmpty()) {
            return false
        }
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    @JvmStatic
    fun isMemberPayId(payId: String?): Boolean = MEMBER_PAY_ID == payId

    /** Whether an ad was watched for the material today. */
    private fun isUnlockedToday(item: MaterialItem?): Boolean {
        val time = item?.let { PrefUtils.getString(WATCH_AD_LOCK_PREFIX + it.biId, null) }?.toLongOrNull()
            ?: return false
        return DateUtils.isToday(time)
    }

    /** Marks the material as unlocked by an ad for today. */
    @JvmStatic
    fun unlock(item: MaterialItem?) {
        if (item == null) {
            return
        }
        PrefUtils.putString(WATCH_AD_LOCK_PREFIX + item.biId, "" + System.currentTimeMillis())
    }

    /** Whether the material has an input of [type] ("image", "string"...). */
    @JvmStatic
    fun isMaterialType(item: MaterialItem?, type: String): Boolean =
        item?.inputList?.any { it.type == type } == true

    /** Inputs of [type] are behind the material's ad lock. */
    @JvmStatic
    fun isTypeLimited(item: MaterialItem?, type: String): Boolean =
        isAdLockMaterial(item) && isMaterialType(item, type)

    /** The free use of the locked inputs is over until an ad is watched today. */
    @JvmStatic
    fun isLimitReached(item: MaterialItem?, type: String): Boolean =
        isTypeLimited(item, type) && !isUnlockedToday(item)

    /** A text input gated by a rewarded ad. */
    @JvmStatic
    fun isRewardInput(bean: InputBean?): Boolean = bean?.type == "string"

    /** The input asks for the ad every time instead of remembering a watched one. */
    @JvmStatic
    fun hasSkipFlag(bean: InputBean?): Boolean = bean?.ignoreValid == true

    @JvmStatic
    fun saveWatchKey(key: String) {
        PrefUtils.putBoolean(WATCH_KEY_PREFIX + key, true)
    }

    @JvmStatic
    fun isWatchKeySaved(key: String): Boolean = PrefUtils.getBoolean(WATCH_KEY_PREFIX + key, false)

    /** 2 for an ad-locked material unlocked today, else 0 (the lock checks follow on submit). */
    @JvmStatic
    fun getBaseSubmitState(item: MaterialItem?): Int =
        if (isAdLockMaterial(item) && isUnlockedToday(item)) 2 else 0

    /** Once the resources are ready: 4 while a non-member still has to watch the ad, else 0. */
    @JvmStatic
    fun getReadySubmitState(item: MaterialItem?): Int =
        if (isAdLockMaterial(item) && !isMember() && !isUnlockedToday(item)) 4 else 0
}

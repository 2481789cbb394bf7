/*
 * Gathers deferred deep-link and attribution results from a Facebook link, a Google Play result
 * and an attribution map, and turns them into one Action for an ActionListener. Each setter
 * records its input only once. A non-null link or non-empty list sets an action at once; otherwise
 * decideAction waits until ready is true and the receivers it needs have arrived. With no listener
 * set, the action stays pending until setActionListener delivers it, and the other public methods
 * later act on the stored link, list or inner URL.
 */
package com.ai.fly.utils.deeplink

import android.net.Uri
import com.ai.fly.biz.main.DeepLinkParser
import com.dralavo.commonutil.thread.ThreadUtils
import com.dralavo.log.Logger
import com.dralavo.router.Router
import com.yy.mobile.util.Base64Utils
import app.deeplink.HiidoDeepLinkResult.ResultData2
import java.net.URLDecoder
import statistics.StatisticsManager
import tv.athena.util.RuntimeInfo

object NewUserArrangement {

  /**
   * Opens the stored Facebook link only when DeepLinkParser accepts it, logging a "deferred"
   * deepLink_type event first and handing the open to ThreadUtils.post instead of routing inline.
   */
  fun reportDeferredDeepLink() {
    facebookDeepLink?.let {
      val uri = Uri.parse(it)
      if (DeepLinkParser.instance.isDeepLinkUri(uri)) {
        StatisticsManager.get().onEvent("deepLink_type", "",
            hashMapOf("type" to "deferred", "path" to uri?.toString()))
        ThreadUtils.post {
          openUrl(it)
        }
      }
    }
  }

  private fun openUrl(url: String) {
    Router.open(RuntimeInfo.appContext, url)
  }

  /**
   * Element 0 must equal "doMake" ignoring case, and element 2 (bi_id) wins over element 1. For
   * example ["doMake","anime","123"] routes to action=material/edit&bi_id=123, while
   * ["domake","anime"] routes to home/category with name=anime&type=anime. Values are appended as
   * given.
   */
  fun handleGoogleDeepLink() {
    googleDeferredData?.list?.let {
      val domake = it.getOrNull(0)
      if (domake.equals("doMake", ignoreCase = true)) {
        val param = it.getOrNull(1)
        val biId = it.getOrNull(2)
        if (!biId.isNullOrEmpty()) {
          Router.open(RuntimeInfo.appContext, getApiHost() + "?r=web/unsupport&action=material/edit&bi_id=" + biId)
        } else if (!param.isNullOrEmpty()) {
          Router.open(RuntimeInfo.appContext, getApiHost() + "?r=web/unsupport&action=home/category&name=" + param + "&type=" + param)
        }
      }
    }
  }

  /**
   * holiShareInnerUrl is null when decoding failed, so nothing opens then, and a decoded URL still
   * has to pass DeepLinkParser.
   */
  fun openHoliShareUrl() {
    holiShareInnerUrl?.let {
      if (DeepLinkParser.instance.isDeepLinkUri(Uri.parse(it))) {
        Router.open(RuntimeInfo.appContext, it)
      }
    }
  }

  /**
   * Any stored Google result takes precedence, even one with a null or empty list, so the Facebook
   * link is read only when no Google data arrived. For example ["doMake","x","42"] gives "42", and
   * with no Google data a Facebook link ending "?bi_id=7" gives "7".
   */
  fun getBiId(): String? {
    if (googleDeferredData != null) {
      if ("domake".equals(googleDeferredData?.list?.getOrNull(0), ignoreCase = true)) {
        return googleDeferredData?.list?.getOrNull(2)
      }
      return null
    } else {
      val deepLink = facebookDeepLink
      deepLink?.let {
        try {
          val uri = Uri.parse(deepLink)
          return uri.getQueryParameter("bi_id")
        } catch (e: Exception) {
          Logger.error(TAG, e)
        }
      }
    }
    return null
  }

  /**
   * mediaSource holds one of these exact strings after a setter has tagged it, and "unknown" until
   * then.
   */
  private fun isFacebookSource(): Boolean {
    return "Facebook Ads" == mediaSource
  }

  private fun isGoogleSource(): Boolean {
    return "googleadwords_int" == mediaSource
  }

  private fun isTikTokSource(): Boolean {
    return "bytedanceglobal_int" == mediaSource
  }

  private fun getApiHost(): String {
    return "http://api.app.example"
  }

  interface ActionListener {
    fun onAction(action: Action)
  }

  enum class Action {
    NOT_READY,
    GOOGLE_DEEP_LINK_JUMP,
    GOOGLE_NO_DEEP_LINK_JUMP,
    FACEBOOK_DEEP_LINK_JUMP,
    FACEBOOK_NO_DEEP_LINK_JUMP,
    TIKTOK_NO_DEEP_LINK,
    HOLI_SHARE_DEEP_LINK,
    OTHER,
  }

  /**
   * Each flag is set on the first call to its setter and makes repeat calls no-ops, so the first
   * result from each source is kept.
   */
  private var googleDeferredReceived: Boolean = false
  private var facebookDeferredReceived: Boolean = false
  private var facebookDeepLink: String? = null
  var mediaSource: String = "unknown"
    private set
  /**
   * Read only inside decideAction, which runs only from the two setters, so it must be true before
   * the later of them arrives or no fallback action is decided.
   */
  var ready: Boolean = false
  private var action: Action = Action.NOT_READY
  private var actionPending: Boolean = false // action 决策完成但没有执行，等待 actionListener
  private var googleDeferredData: ResultData2? = null // deferred_deep_link 数据，包含自定义参数以及 bi_id
  private var holiShareInnerUrl: String? = null // inner_url 数据

  private var actionListener: ActionListener? = null

  /**
   * Returns true only when a listener received the action; otherwise actionPending stays true so
   * setActionListener can deliver it later.
   */
  private fun notifyAction(): Boolean {
    Logger.info(TAG, "notifyActionConfirm:$action")
    actionListener?.let {
      actionPending = false
      it.onAction(action)
      return true
    }
    return false
  }

  /**
   * 计算 Action
   */
  private fun decideAction() {
    // A pending, undelivered action blocks a new decision, and nothing is decided before ready.
    if (actionPending || !ready) {
      return
    }

    when {
      // Ad sources wait only for their own receiver, while TikTok and other sources need both
      // receivers to have answered with nothing.
      isGoogleSource() -> { // google android ads
        if (googleDeferredReceived) {
          // google source 不需要等待 facebook deep link receiver
          action = Action.GOOGLE_NO_DEEP_LINK_JUMP
          actionPending = true
          notifyAction()
        }
      }
      isFacebookSource() -> { // facebook ads
        if (facebookDeferredReceived) {
          // facebook source 不需要等待 google deep link receiver
          action = Action.FACEBOOK_NO_DEEP_LINK_JUMP
          actionPending = true
          notifyAction()
        }
      }
      isTikTokSource() -> {
        if (googleDeferredReceived && facebookDeferredReceived) {
          // google 和 facebook 都没有返回 deep link
          action = Action.TIKTOK_NO_DEEP_LINK
          actionPending = true
          notifyAction()
        }
      }
      else -> {
        // 分享链接，Media Source 为 VFlyWebShareHoli
        // 自然流量
        // 其他非广告渠道
        if (googleDeferredReceived && facebookDeferredReceived) {
          action = Action.OTHER
          actionPending = true
          notifyAction()
        }
      }
    }
  }

  /**
   * 接收 Facebook Deferred deep link
   */
  fun setFacebookDeferredDeepLink(link: String?) {
    if (facebookDeferredReceived) {
      return
    }
    facebookDeferredReceived = true
    facebookDeepLink = link
    Logger.info(TAG, "setFacebookDeferredDeepLink $link")
    // A non-null link tags the source as Facebook and delivers FACEBOOK_DEEP_LINK_JUMP even when
    // ready is false, bypassing decideAction.
    link?.let {
      mediaSource = "Facebook Ads"
      action = Action.FACEBOOK_DEEP_LINK_JUMP
      actionPending = true
      notifyAction()
    } ?: decideAction()
  }

  /**
   * 接收 Google Play Deferred deep link
   */
  fun setGoogleDeferredDeepLink(data: ResultData2?) {
    if (googleDeferredReceived) {
      return
    }
    googleDeferredReceived = true
    googleDeferredData = data
    Logger.info(TAG, "setGoogleDeferredDeepLink $data")
    // Null data or an empty list falls through to decideAction, the same way as a null Facebook
    // link.
    data?.list?.let { list ->
      if (list.isNotEmpty()) {
        mediaSource = "googleadwords_int"
        action = Action.GOOGLE_DEEP_LINK_JUMP
        actionPending = true
        notifyAction()
        return
      }
    }
    decideAction()
  }

  /**
   * A non-null listener immediately receives the pending action. Passing null only clears the
   * listener and leaves any pending action in place.
   */
  fun setActionListener(listener: ActionListener?) {
    actionListener = listener
    if (actionListener != null && actionPending) {
      actionPending = false
      listener?.onAction(action)
    }
  }

  /**
   * 接收 AppsFlyer 获取到的用户数据
   */
  fun setOnAppOpenAttribution(data: Map<String, String>?): Boolean {
    // The source is taken from media_source, then pid, then "unknown". Only the share source
    // changes state, and the result is true only when a listener received HOLI_SHARE_DEEP_LINK.
    Logger.info(TAG, "setOnAppOpenAttribution ${data?.toString()}")

    data?.let {
      val mediaSource = data["media_source"] ?: (data["pid"] ?: "unknown")
      if (AF_HOLI_SHARE_ID == mediaSource) {
        Logger.info(TAG, "Media Source is VFlyWebShareHoli")
        data["inner_url"]?.let {
          Logger.info(TAG, "inner_url = $it")
          var uri: String?
          try {
            // Base64-decodes inner_url into bytes, turns them into a String with the platform
            // default charset, then URL-decodes it as UTF-8. Any exception leaves
            // holiShareInnerUrl null, yet the action below still fires.
            uri = URLDecoder.decode(String(Base64Utils.decode(it, 0)), "utf-8")
          } catch (e: Exception) {
            Logger.error(TAG, e)
            uri = null
          }
          holiShareInnerUrl = uri
          Logger.info(TAG, "appsFlyerHoliShareInnerUrl to $holiShareInnerUrl")
          this.mediaSource = AF_HOLI_SHARE_ID
          action = Action.HOLI_SHARE_DEEP_LINK
          actionPending = true
          return notifyAction()
        } ?: Logger.info(TAG, "inner_url is null")
      }
    }
    return false
  }

  const val TAG = "NewUserArrangement"
  const val AF_HOLI_SHARE_ID = "VFlyWebShareHoli" // Holi 分享ID
}

/*
 * Shows a floating ad in the given container, driven by remote config. loadAdConfig reads the
 * settings, clears the container and picks one image at random. showFloatAd fills in the gaid in
 * the link, loads the image with Glide and makes a click open the link in an ad web view. refresh
 * reruns this. If the config is missing or isShow is false, the container is left untouched.
 */
package floatview

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import app.log2.LogFacade
import com.ai.fly.utils.GaidUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.resource.gif.GifOptions
import com.dralavo.config.ConfigManager
import com.dralavo.webview.WebViewService
import tv.athena.core.axis.Axis
import statistics.StatisticsManager
import java.util.Random

class FloatViewAdHelper(val context: Context, val container: ViewGroup) {

    private var adConfig: FloatViewAdConfig? = null

    fun loadAdConfig() {
        adConfig = ConfigManager.get("floatview_ad_config", FloatViewAdConfig::class.java)

        adConfig?.let { config ->

            if (config.isShow) {
                container.removeAllViews()
                // Failures while picking the image or building the view are logged and swallowed.
                try {
                    val random = Random()

                    val picCount = config.randomImages.size

                    if (picCount > 0) {
                        // nextInt(picCount) returns 0 to picCount-1, so three images give index 0,
                        // 1 or 2.
                        val picIndex = if (picCount > 1) random.nextInt(picCount) else 0
                        showFloatAd(config.randomImages.get(picIndex), config.adH5Link)

                        LogFacade.info("FloatViewAdHelper", "initFloatAdConfig picIndex $picIndex")
                    }
                } catch (e: Exception) {
                    LogFacade.fatal("FloatViewAdHelper", "initFloatAdConfig exception${e.message}")
                }

            }
        }
    }

    private fun showFloatAd(imageUrl: String, link: String) {
        var resultLink = link
        val gaid = GaidUtil.gaid
        if (!TextUtils.isEmpty(gaid)) {
            // Every occurrence of the "{gaid}" placeholder is replaced, braces included.
            resultLink = link.replace("{gaid}", gaid!!)
        } else {
            // Without a gaid the whole parameter is dropped, so "x?a=1&lzdid={gaid}" becomes
            // "x?a=1".
            resultLink = link.replace("&lzdid={gaid}", "")
        }
        val floatAdImageView = ImageView(context)
        floatAdImageView.scaleType = ImageView.ScaleType.FIT_CENTER
        container.addView(floatAdImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        Glide.with(context).load(imageUrl).set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_ARGB_8888).into(floatAdImageView)
        // The listener is on the container, not the image, so a tap anywhere in it opens the link.
        container.setOnClickListener {
            LogFacade.debug("FloatViewAdHelper", "initFloatAdView $resultLink")
            Axis.getService(WebViewService::class.java)?.toAdWebView(context, resultLink)
            StatisticsManager.getInstance().onEvent("ClickFloatAdView")
        }
        StatisticsManager.getInstance().onEvent("ShowFloatAdView")
    }

    fun refresh() {
        loadAdConfig()
    }


    companion object

}

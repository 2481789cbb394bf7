package com.ai.fly.pay.inapp.widget

import android.content.Context
import android.content.DialogInterface
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ai.fly.pay.R
import com.ai.fly.pay.inapp.PayInAppHelper
import com.android.billingclient.api.SkuDetails
import com.bi.basesdk.pojo.MoreInfo
import com.dralavo.commonutil.util.ActivityUtil
import com.dralavo.commonutil.util.DensityUtil
import com.zhpan.bannerview.BannerViewPager

/**
 * 退出支付页面对话框
 */
class PayExitDialog(
    context: Context, private val picList: List<Pic>?, private val skuDetails: SkuDetails?,
    private val goods: MoreInfo?
) : Dialog(context, R.style.PayExitDialogTheme), View.OnClickListener {
    private var bannerViewPager: BannerViewPager<Pic>? = null
    private var btnClickListener: DialogInterface.OnClickListener? = null
    private var ctx: Context? = null

    fun setupBanner() {
        bannerViewPager = findViewById(R.id.bannerView)
        if (picList.isNullOrEmpty()) {
            // 不展示
            bannerViewPager?.visibility = View.GONE
        } else {
            picList?.let { picList ->
                bannerViewPager?.let { bannerViewPager ->
                    val rootLl = findViewById<LinearLayout>(R.id.rootLl)
                    val viewWidth = rootLl.layoutParams.width
                    val viewHeight = (viewWidth/2.5f).toInt()
                    val layoutParams = (findViewById<BannerViewPager<Pic>>(R.id.bannerView).layoutParams
                        ?: LinearLayout.LayoutParams(viewWidth, viewHeight))
                    layoutParams.width = viewWidth
                    layoutParams.height = viewHeight
                    bannerViewPager.layoutParams = layoutParams
                    bannerViewPager.setCanLoop(true)
                    bannerViewPager.setAutoPlay(true)
                    bannerViewPager.setIndicatorSliderColor(
                        Color.parseColor("#00000000"),
                        Color.parseColor("#00000000")
                    )
                    bannerViewPager.setIndicatorSlideMode(2)
                    bannerViewPager.setIndicatorMargin(
                        0,
                        0,
                        0,
                        DensityUtil.dip2px(4f)
                    )
                    bannerViewPager.setIndicatorGravity(0)
                    bannerViewPager.setAdapter(PicBannerAdapter(ctx))
                    bannerViewPager.setPageMargin(DensityUtil.dip2px(15f))
                    bannerViewPager.setRevealWidth(DensityUtil.dip2px(15f))
                    bannerViewPager.setPageStyle(4)
                    bannerViewPager.create(picList)
                    bannerViewPager.visibility = View.VISIBLE
                }
            }

        }
    }

    fun bindDesc() {
        var skuName = skuDetails?.priceCurrencyCode
        var skuDesc = skuDetails?.price
        var descInGoods = goods?.desc

        if (skuName != null && skuDesc != null && descInGoods != null) {
            val price = PayInAppHelper.priceString(skuName, skuDesc)
            val realDesc = (descInGoods ?: "").replace("$\$", price, true)
            if (!TextUtils.isEmpty(realDesc)) {
                findViewById<TextView>(R.id.descTv).run {
                    text = realDesc
                    visibility = View.VISIBLE
                }
                return
            }
        }

        findViewById<TextView>(R.id.descTv).run {
            text = ""
            visibility = View.GONE
        }
    }

    fun bindDetailDesc() {
        var skuName = skuDetails?.priceCurrencyCode
        var skuDesc = skuDetails?.price
        var descInGoods: String? = null
        descInGoods = goods?.detailDesc

        if (skuName != null && skuDesc != null && descInGoods != null) {
            val price = PayInAppHelper.priceString(skuName, skuDesc)
            val realDesc = (descInGoods ?: "").replace("$\$", price, true)
            findViewById<TextView>(R.id.detailDescTv).run {
                text = realDesc
                visibility = View.VISIBLE
            }
            return
        }
        findViewById<TextView>(R.id.detailDescTv).run {
            text = ""
            visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        if (v == findViewById<TextView>(R.id.positiveTv)) {
            btnClickListener?.onClick(this, BUTTON_POSITIVE)
        } else if (v == findViewById<ImageView>(R.id.exitIv)) {
            btnClickListener?.onClick(this, BUTTON_CLOSE)
        } else if (v == findViewById<TextView>(R.id.subPrivacyTv)) {
            val context = ctx
            var activity = ActivityUtil.getActivity(context)
            activity?.let {
                PayInAppHelper.openSubscriptionPrivacy(activity)
            }
        } else if (v == findViewById<TextView>(R.id.privacyTv)) {
            val context = ctx
            var activity = ActivityUtil.getActivity(context)
            activity?.let {
                PayInAppHelper.openPrivacyPolicy(activity)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.pay_exit_dialog)
        findViewById<LinearLayout>(R.id.rootLl).layoutParams =
            FrameLayout.LayoutParams(
                (DensityUtil.getScreenWidth() * 0.8f).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        setupBanner()
        bindDesc()
        bindDetailDesc()
        findViewById<TextView>(R.id.positiveTv).run {
            setOnClickListener(this@PayExitDialog)
        }

        findViewById<ImageView>(R.id.exitIv).run {
            setOnClickListener(this@PayExitDialog)
        }

        findViewById<TextView>(R.id.privacyTv).run {
            setOnClickListener(this@PayExitDialog)
        }

        findViewById<TextView>(R.id.subPrivacyTv).run {
            setOnClickListener(this@PayExitDialog)
        }
    }

    init {
        ctx = context
    }

    fun setBtnClickListener(listener: DialogInterface.OnClickListener) {
        btnClickListener = listener
    }

    fun startBannerLoop() {
        bannerViewPager?.startLoop()
    }

    fun stopBannerLoop() {
        bannerViewPager?.stopLoop()
    }

    companion object {
        const val BUTTON_POSITIVE: Int = -1
        const val BUTTON_NEGATIVE: Int = -2

        const val BUTTON_CLOSE: Int = -99
    }
}

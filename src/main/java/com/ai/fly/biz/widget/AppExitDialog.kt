/*
 * Exit-confirmation dialog whose card is 80% of the screen width. Its two buttons are forwarded to
 * one caller-supplied listener as negative and positive, and non-members see a native ad below
 * them. The ad loader is created in init as the dialog is built and destroyed when the dialog is
 * dismissed.
 */
package com.ai.fly.biz.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ai.fly.R
import com.ai.fly.login.LoginService
import com.dralavo.commonutil.util.DensityUtil
import app.ads3.AdIdsProvider
import adloader.AdLoader
import adservice.AdServiceProvider
import kotlinx.android.synthetic.main.dialog_app_exit.*
import tv.athena.core.axis.Axis

class AppExitDialog @JvmOverloads constructor(
    context: Context,
    themeResId: Int = R.style.ProActionDialogTheme
) : Dialog(context, themeResId), View.OnClickListener, DialogInterface.OnDismissListener {

    private var btnClickListener: DialogInterface.OnClickListener? = null

    /**
     * adloader
     */
    private var gpAdLoader: AdLoader? = null

    init {

        // Content is set first because the synthetic view references below resolve only after it.
        setContentView(R.layout.dialog_app_exit)
        // For example, a 1080 px wide screen gives an 864 px card; the height wraps its content.
        val params =
            FrameLayout.LayoutParams((DensityUtil.getScreenWidth() * 0.80f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        rootLl.layoutParams = params
        negativeTv.setOnClickListener(this)
        positiveTv.setOnClickListener(this)

        setOnDismissListener(this)
        loadAd()
    }

    /**
     * load ad
     */
    fun loadAd() {
        // Members get no ad; a null login service counts as a non-member.
        if (Axis.getService(LoginService::class.java)?.isMember() == true) {
            return
        }

        // Without a configured ad id nothing is loaded and the container keeps its layout
        // contents.
        val id = AdIdsProvider.gpAdIds?.appExitDialogAdId ?: return
        // Earlier ad views are cleared so a repeated call does not stack ads. The ad view is
        // attached before loading starts.
        adContainerFl.removeAllViews()
        gpAdLoader = AdServiceProvider.instance.adService?.createDialogNativeUnifiedAdLoader()
        gpAdLoader?.run {
            createAdView(context, adId = id)?.run {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                adContainerFl.addView(this)
            }
        }

        gpAdLoader?.loadAd()
    }

    /**
     * Without a listener set, taps do nothing, and the dialog itself never dismisses on a click.
     */
    override fun onClick(v: View) {
        when (v) {
            negativeTv -> {
                btnClickListener?.onClick(this, DialogInterface.BUTTON_NEGATIVE)
            }
            positiveTv -> {
                btnClickListener?.onClick(this, DialogInterface.BUTTON_POSITIVE)
            }
        }
    }

    override fun onDismiss(p0: DialogInterface?) {
        gpAdLoader?.destroy()
    }

    fun setBtnClickListener(listener: DialogInterface.OnClickListener) {
        this.btnClickListener = listener
    }
}

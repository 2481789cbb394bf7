/*
 * A pay prompt dialog that, on confirm, starts an in-app purchase for the item's goods SKU, or
 * sends a signed-out user to login, and closes on cancel. It is subscribed to the event bus from
 * construction until dismiss, and each profile update event received in that window runs the
 * purchase path again and closes the dialog. startPay is the shared step; a user already at the
 * VIP rank gets a success toast and the dialog closes without the pay service being called.
 */
package com.ai.fly.biz.material.edit

import android.app.Dialog
import android.content.Context
import android.view.View
import com.ai.fly.R
import com.ai.fly.login.LoginService
import com.ai.fly.pay.PayService
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.commonutil.util.PackageUtil
import com.dralavo.commonutil.util.ToastUtil
import event.ProfileUpdateEvent
import kotlinx.android.synthetic.main.dialog_pay_pro_action.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import statistics.StatisticsManager
import tv.athena.core.axis.Axis
import vip.VipRank

class ActionProDialog @JvmOverloads  constructor (
    context: Context,
    themeResId: Int = R.style.ProActionDialogTheme,
) : Dialog(context, themeResId), View.OnClickListener {

    /**
     * Source of the SKU, goods id and type for startPay; while it is null, startPay does nothing
     * past the VIP check.
     */
    private var materialItem: MaterialItem? = null
    init {
        setContentView(R.layout.dialog_pay_pro_action)
        payConfirmBtn.setOnClickListener(this)
        payCancelBtn.setOnClickListener(this)
        // Paired with the unregister in dismiss, so ProfileUpdateEvent reaches the dialog only
        // until it is dismissed.
        EventBus.getDefault().register(this)
    }
    fun startPay() {
        val loginService = Axis.getService(LoginService::class.java)
        val userProfile = loginService?.getUserProfile()

        // A null login service or profile compares unequal here, so the purchase is attempted.
        if (userProfile?.iRank == VipRank.VIP.value()) { // 已经vip了，不再处理
            ToastUtil.showText("pay success")
            dismiss()
            return
        }

        // Each link must be non-null; a missing goods ext or sku ends the call silently, while a
        // missing id or type falls back to 0.
        materialItem?.let { materialItem ->
            materialItem.biGoodsExt?.let { goodsExt ->
                goodsExt.sku?.let { sku ->
                    val payService = Axis.getService(PayService::class.java)
                    payService?.startInAppPay(
                        context,
                        sku,
                        "",
                        this.materialItem?.biGoodsExt?.id?:0L,
                        this.materialItem?.biGoodsExt?.type?:0,
                        925
                    )
                }
            }
        }

    }

    override fun dismiss() {
        super.dismiss()
        // The cancel button path also ends here, since the dialog's cancel() dismisses it.
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(v: View) {
        when (v) {
            payConfirmBtn -> {
                StatisticsManager.getInstance().onEvent("MaterialDialogPayClick")

                val loginService = Axis.getService(LoginService::class.java)
                val isLogin = loginService?.isLogin() ?: false
                if (isLogin) {
                    startPay()
                } else {
                    // Login needs an Activity, so if the context does not resolve to one the tap
                    // does nothing.
                    val activity = PackageUtil.getActivity(context)
                    if (activity != null) {
                        Axis.getService(LoginService::class.java)
                            ?.gotoLogin(activity, "material_edit")
                    }
                }

            }
            payCancelBtn -> {
                cancel()
            }
            else -> {
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ProfileUpdateEvent) {
        // startPay may already have dismissed the dialog for a VIP user, and the isShowing check
        // keeps it from being dismissed a second time.
        startPay()
        if (isShowing) {
            dismiss()
        }
    }

}

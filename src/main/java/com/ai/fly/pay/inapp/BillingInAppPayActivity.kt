/*
 * Runs one in-app purchase as its own screen and returns the outcome to the caller through
 * setResult. launch starts it for a result, passing the sku, item id and business type as extras.
 * initData hands these to InAppPayViewModel and starts billing setup, and initListener observes
 * the view model's two LiveData objects. A successful setup leads to a sku query that opens the
 * purchase flow. A failed setup or any pay result ends the screen with the sku and item id in the
 * result Intent.
 */
package com.ai.fly.pay.inapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.biz.base.BizBaseActivity
import com.dralavo.commonutil.util.PackageUtil

class BillingInAppPayActivity : BizBaseActivity() {
    private val payViewModel by lazy {
        ViewModelProviders.of(this@BillingInAppPayActivity).get(InAppPayViewModel::class.java)
    }
    /**
     * Must be non-empty, or initData finishes the screen before billing setup starts.
     */
    private var skuId: String? = null
    /**
     * Defaults to 0 when the extra is absent, and is sent back under "item_id" in every result
     * Intent.
     */
    private var itemId: Long = 0
    var bizType = 0

    companion object Launcher {
        private val extSkuIdKey = "ext_sku_id"
        private val extBizIdKey = "ext_biz_id"
        private val extBizTypeKey = "ext_biz_type"
        private val extItemIdKey = "ext_item_id"

        /**
         * Nothing starts when no activity can be resolved from the context or it is already
         * destroyed, so the caller then gets no onActivityResult for requestCode.
         */
        fun launch(
            context: Context,
            skuId: String?,
            fromBizId: String?,
            itemId: Long,
            bizType: Int,
            requestCode: Int
        ) {
            val activity = PackageUtil.getActivity(context)
            if (activity != null && !activity.isDestroyed) {
                activity.startActivityForResult(
                    Intent(activity, BillingInAppPayActivity::class.java)
                        .putExtra(extSkuIdKey, skuId)
                        .putExtra(extBizIdKey, fromBizId)
                        .putExtra(extBizTypeKey, bizType)
                        .putExtra(extItemIdKey, itemId),
                    requestCode
                )
            }
        }

        /**
         * On success it lets the view model query the sku and launch the purchase flow on this
         * activity. On failure it returns RESULT_CANCELED and finishes.
         */
        private fun BillingInAppPayActivity.handleSetupResult(result: InAppPayViewModel.BillingSetupResult?) {
            hideLoadingView()
            if (result?.success == true) {
                // skuId is non-null here because initData finishes before setup when it is empty.
                payViewModel.querySkuDetails(skuId!!, this@handleSetupResult)
            } else {
                setResult(
                    Activity.RESULT_CANCELED, Intent()
                        .putExtra("sku", skuId).putExtra("item_id", itemId)
                )
                finish()
            }
        }

        /**
         * Only a non-null result with success true gives RESULT_OK; a null or failed result
         * cancels, and every path finishes the screen.
         */
        private fun BillingInAppPayActivity.handlePayResult(result: InAppPayViewModel.PayResult?) {
            if (result != null) {
                if (result.success) {
                    setResult(
                        RESULT_OK, Intent().putExtra("sku", skuId).putExtra("item_id", itemId)
                    )
                } else {
                    setResult(
                        Activity.RESULT_CANCELED,
                        Intent().putExtra("sku", skuId).putExtra("item_id", itemId)
                    )
                }
            } else {
                setResult(
                    Activity.RESULT_CANCELED, Intent()
                        .putExtra("sku", skuId).putExtra("item_id", itemId)
                )
            }
            hideLoadingView()
            finish()
        }
    }


    /**
     * The sku, goods type and goods id must reach the view model before startBillingSetup, because
     * setup matches owned purchases against the sku.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        skuId = intent.getStringExtra(extSkuIdKey)
        val bizId = intent.getStringExtra(extBizIdKey)
        itemId = intent.getLongExtra(extItemIdKey, 0)
        bizType = intent.getIntExtra(extBizTypeKey, 0)
        if (TextUtils.isEmpty(skuId)) {
            finish()
            return
        }

        skuId?.apply {
            payViewModel.setSku(this)
            payViewModel.setGoodsType(bizType)
            payViewModel.setGoodsId(itemId)
            payViewModel.startBillingSetup()
        }
        showLoadingView()
    }

    override fun getLayoutId(): Int = -1

    override fun initListener() {
        super.initListener()
        payViewModel.getSetupResultLiveData().observe(this, Observer {
            handleSetupResult(it)
        })
        payViewModel.getPayResultLiveData().observe(this, Observer {
            handlePayResult(it)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 26 上不锁定方向，其余版本锁定竖屏
        requestedOrientation =
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Releases the billing client and clears the view model's sku, so late purchase callbacks
     * match nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        payViewModel.endConnection()
    }

}

package com.ai.fly.pay.inapp.subscribe

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.base.BizBaseFragment
import com.ai.fly.login.LoginService
import com.ai.fly.pay.PayService
import com.ai.fly.pay.R
import com.ai.fly.pay.inapp.PayInAppHelper
import com.ai.fly.pay.inapp.widget.MultiTextButton
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.bi.basesdk.pojo.MoreInfo
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.log.GourdLog
import java.util.Locale
import network.NetworkChecker
import statistics.StatisticsManager
import tv.athena.core.axis.Axis

class SubscribeFragment : BizBaseFragment(), View.OnClickListener {

    private val viewModel by lazy {
        ViewModelProvider(this)[SubPayViewModel::class.java]
    }

    private var goods: List<MoreInfo>? = null
    var selectedItem: MoreInfo? = null
        private set

    private var lastPurchasesQueried = false

    private var purchasePending = false

    private val skuDetailsList = arrayListOf<SkuDetails>()
    val selectedSkuDetails: SkuDetails?
        get() = findSkuDetails(selectedItem?.sku)

    /**
     * 1 - 点击按钮
     * 2 - onSubscribeSelected()
     */
    private var fromType: Int = 0
    /**
     * 开始位置
     */
    private var startBy:Int = -1

    override fun getRootLayoutId() = R.layout.pay_sub_fragment

    override fun onClick(view: View?) {
        if (view == requireView().findViewById<MultiTextButton>(R.id.okBtn)) {
            fromType = 1
            reportSubscribeClick(1)
            startPurchaseFlow()
        } else if (view != null) {
            val sku = view.getTag(itemLayoutId)
            if (sku is MoreInfo) {
                selectedItem = sku
            }
            updateSelection()
            reportItemClick("SubscribeItemClick")
        }

    }

    fun onSubscribeSelected() {
        fromType = 2
        reportSubscribeClick(2)
        startPurchaseFlow()
    }

    private fun findMoreInfo(sku: String?): MoreInfo? {
        for (cfg in goods ?: emptyList()) {
            if (sku == cfg.sku) {
                return cfg
            }
        }
        return null
    }

    private fun findSkuDetails(sku: String?): SkuDetails? {
        if (sku != null) {
            for (detail in skuDetailsList) {
                if (sku == detail.sku) {
                    return detail
                }
            }
        }
        return null
    }

    private fun populateItems() {

        if (itemViews.size > 0) {
            itemViews.forEach {
                requireView().findViewById<LinearLayout>(R.id.rootLl).removeView(it)
            }
        }

        skuDetailsList.forEachIndexed { index, skuItem ->
            GourdLog.info("SubFragment price:" + skuItem.price + ", priceAmountMicros:" + skuItem.priceAmountMicros + ",priceCurrencyCode:" + skuItem.priceCurrencyCode + ", originalPriceAmountMicros:" + skuItem.originalPriceAmountMicros)

            val sku = skuItem.sku
            val cfg = findMoreInfo(sku)
            val item = createItemView()
            if (item != null) {

                val priceTv = item.findViewById<TextView>(R.id.priceTv)
                bindPrice(priceTv, skuItem, cfg)
                val originPriceTv = item.findViewById<TextView>(R.id.originPriceTv)
                bindOriginPrice(originPriceTv, skuItem, cfg)
                val discountTv = item.findViewById<TextView>(R.id.discountTv)
                val discountRl = item.findViewById<View>(R.id.discountRl)
                bindDiscount(discountRl, discountTv, cfg?.discount ?: 0)
                val descTv = item.findViewById<TextView>(R.id.descTv)
                bindDescText(descTv, skuItem, cfg)
                item.setTag(itemLayoutId, cfg)
                item.setOnClickListener(this)

                itemViews += item

                val layout = requireView().findViewById<LinearLayout>(R.id.rootLl)
                if (layout.indexOfChild(item) < 0) {
                    layout.addView(item, index + 1)
                }
            }
        }

        updateSelection()

        highlightRecText()

    }

    private fun createItemView(): View? {
        val item = activity?.layoutInflater?.inflate(R.layout.pay_sub_item, null)
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(65f))
        lp.topMargin = DensityUtil.dip2px(8f)
        item?.layoutParams = lp
        return item
    }

    private fun bindPrice(priceTv: TextView, detail: SkuDetails, cfg: MoreInfo?) {
        if (cfg != null) {
            if (cfg.showPrice()) {
                priceTv.setTextColor(Color.parseColor("#161718"))
                priceTv.text = PayInAppHelper.priceString(detail.priceCurrencyCode, detail.price)
                priceTv.visibility = View.VISIBLE
            } else {
                priceTv.visibility = View.GONE
            }
        } else {
            priceTv.visibility = View.GONE
        }
    }

    private fun bindOriginPrice(originPriceTv: TextView?, detail: SkuDetails, cfg: MoreInfo?) {
        //有title则显示title
        if (!TextUtils.isEmpty(cfg?.title)) {
            originPriceTv?.setTextColor(Color.parseColor("#FF6C1D"))
            originPriceTv?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            originPriceTv?.setTypeface(originPriceTv?.typeface, Typeface.BOLD)
            originPriceTv?.text = cfg?.title
            originPriceTv?.visibility = View.VISIBLE
        } else {
            //显示删除线
            originPriceTv?.setTextColor(Color.parseColor("#BFBFBF"))
            originPriceTv?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            originPriceTv?.setTypeface(originPriceTv?.typeface, Typeface.NORMAL)
            originPriceTv?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG

            //价格加折扣
            if ((cfg?.discount ?: 0) > 0) {
                val originPrice = detail.priceAmountMicros
                val currency = detail.priceCurrencyCode
                val originPrice2 =
                    originPrice / 1000000f * (1 + (cfg?.discount ?: 100) / 100f)

                val discountPriceStr = String.format(Locale.US, "%s%.2f", currency, originPrice2)
                originPriceTv?.text = discountPriceStr
                originPriceTv?.visibility = View.VISIBLE
            } else {
                originPriceTv?.visibility = View.INVISIBLE
            }
        }
    }

    private fun bindDiscount(discountRl: View, discountTv: TextView, discount: Int) {
        if (discount > 0) {
            discountRl.visibility = View.VISIBLE
            discountTv.visibility = View.VISIBLE
            val discountStr = String.format(Locale.US, "%d%%\nOFF", discount)
            discountTv.text = discountStr
        } else {
            discountRl.visibility = View.GONE
            discountTv.visibility = View.GONE
        }
    }

    private fun bindDescText(descTv: TextView?, detail: SkuDetails, cfg: MoreInfo?) {
        if (!TextUtils.isEmpty(detail.priceCurrencyCode)
            && !TextUtils.isEmpty(detail.price)
            && !TextUtils.isEmpty(cfg?.desc)) {
            val realPriceStr = PayInAppHelper.priceString(detail.priceCurrencyCode, detail.price)
            val descStr = cfg?.desc?.replace("\$\$", realPriceStr, true)
            descTv?.text = descStr
            descTv?.visibility = View.VISIBLE
        } else {
            descTv?.text = ""
            descTv?.visibility = View.GONE
        }
    }

    private val itemLayoutId = R.layout.pay_sub_item
    private val itemViews = arrayListOf<View>()

    private fun updateSelection() {
        itemViews.forEach {
            val sku = it.getTag(itemLayoutId)
            val monthRadio = it.findViewById<View>(R.id.monthRadio)
            val monthSubsLayout = it.findViewById<View>(R.id.monthSubsLayout)
            if (sku is MoreInfo) {
                if (sku.sku == selectedItem?.sku) {
                    monthRadio.isSelected = true
                    monthSubsLayout.isSelected = true
                    return@forEach
                }
            }
            monthRadio.isSelected = false
            monthSubsLayout.isSelected = false
        }


        selectedItem?.sku?.let {
            bindDetailDesc(findSkuDetails(it), selectedItem)
        }
    }
    private fun bindDetailDesc(skuDetails: SkuDetails?, cfg: MoreInfo?) {
        val currency = skuDetails?.priceCurrencyCode
        val price = skuDetails?.price
        val detailDesc = cfg?.detailDesc
        val descView = view?.findViewById<TextView>(R.id.detailDescTv)

        if (currency == null || price == null || detailDesc == null) {
            descView?.text = ""
            descView?.visibility = View.GONE
            return
        }

        descView?.text = detailDesc.replace("\$\$",
            PayInAppHelper.priceString(currency, price), true)
        descView?.visibility = View.VISIBLE
    }

    override fun initData() {
        super.initData()

        goods = arguments?.getParcelableArrayList("goods")
        startBy = arguments?.getInt("start_by",-1) ?: -1
        viewModel.updateBizLabel("sub")
        setGoods(goods)
    }

    override fun initListener() {
        super.initListener()

        requireView().findViewById<MultiTextButton>(R.id.okBtn).setOnClickListener(this)

        observeSkuResult()
        observeBillingResult()
        observePurchases()
        observePayState()
    }

    private fun setGoods(goods: List<MoreInfo>?) {
        this.goods = goods
        if (goods.isNullOrEmpty()) {
            return
        }

        for (item in goods) {
            if (item.active == 1) {
                selectedItem = item
                break
            }
        }
        if (selectedItem == null) {
            selectedItem = goods[0]
        }

        //获取SkuDetails
        querySkuDetails(goods)
    }

    private fun querySkuDetails(goods: List<MoreInfo>) {
        val allSKU = ArrayList<String>()
        goods.forEach {
            allSKU.add(it.sku)
        }
        GourdLog.info("SubFragment", "start query sku detail")
        if (allSKU.size > 0) {
            showLoadingView()
            Log.e("whs", "viewModel.querySkuDetails")
            viewModel.querySkuDetails(allSKU, BillingClient.SkuType.SUBS)
        }
    }

    private fun observeSkuResult() {
        viewModel.skuDetailsData().observe(this, Observer { result ->
            Log.i("SubFragment", "query sku detail successfully 222")
            hideLoadingView()
            if (result?.code == BillingClient.BillingResponseCode.OK) {
                if (result.skuDetailList.isNullOrEmpty().not()) {
                    sortSkuDetails(result.skuDetailList!!)
                    populateItems()
                    //按钮处理
                    val btn = requireView().findViewById<MultiTextButton>(R.id.okBtn)
                    btn.setActionText(getString(R.string.pay_continue))
                    btn.setSubText("")
                    btn.startAnim()

                    //首次拿到商品后查询上次购买历史
                    if (!lastPurchasesQueried) {
                        queryLastPurchases()
                        lastPurchasesQueried = true
                    }
                    return@Observer
                }
            }
            showErrorDialog(PayInAppHelper.errorMessage(result?.code))
        })
    }

    private fun sortSkuDetails(skuDetails: List<SkuDetails>) {
        val old = goods
        if (old?.isNotEmpty() == true) {
            skuDetailsList.clear()
            old.forEach { cfg ->
                skuDetails.firstOrNull { it.sku == cfg.sku }?.let {
                    skuDetailsList += it
                }
            }
        } else {
            GourdLog.info("SubFragment sortAndSetDetails none")
            skuDetailsList.clear()
            skuDetailsList.addAll(skuDetails)
        }
    }

    private fun observeBillingResult() {
        viewModel.purchasesUpdatedData().observe(this, Observer { result ->
            hideLoadingView()
            if (result?.code == BillingClient.BillingResponseCode.OK) {
                val purchases = result.purchaseList
                if (!purchases.isNullOrEmpty()) {
                    acknowledgePurchases(purchases)
                    reportPurchases(purchases)
                    return@Observer
                }
            }
            if (result?.code != BillingClient.BillingResponseCode.OK
                && result?.code != BillingClient.BillingResponseCode.USER_CANCELED) {
                showErrorDialog(PayInAppHelper.errorMessage(result?.code))
                var eventValue = "Failed(${result.code})"
                StatisticsManager.get()
                    .onDyEvent("BillingStartPayFlow", "sub", hashMapOf("result" to eventValue))
                return@Observer
            }
            // OK without purchases or canceled by user: report the pending purchase result
            if (purchasePending) {
                purchasePending = false
                val sku = selectedItem?.sku ?: return@Observer
                val skuDetails = findSkuDetails(sku) ?: return@Observer
                reportPurchaseResult(result.code, skuDetails)
            }
        })
    }

    private fun startPurchaseFlow() {
        purchasePending = true
        selectedItem?.sku?.let { sku ->
            findSkuDetails(sku)?.let { details ->
                activity?.let {
                    if (isAdded) {
                        viewModel.launchBillingFlow(it, details)
                    }
                }
            } ?: ToastUtil.showToast(getString(R.string.pay_gb_known_error))
        } ?: ToastUtil.showToast(getString(R.string.pay_gb_known_error))
    }

    private fun observePurchases() {
        viewModel.acknowledgeData().observe(this, Observer { result ->
            // Acknowledged (0) or nothing to acknowledge (10086); -10086 is a failed acknowledgement.
            if (result.code >= 0) onPurchaseSuccess(result.purchaseList)
        })
    }

    private fun observePayState() {
        viewModel.queryPurchasesData().observe(this, Observer { result ->
            hideLoadingView()
            when (result?.code) {
                0 -> {
                    result.purchaseList?.let {
                        showAlreadyPurchasedDialog(it)
                    }
                }
                10086 ->{
                    // no dialog for this code
                }
                else -> {
                    showErrorDialog(PayInAppHelper.errorMessage(result?.code))
                }
            }
        })
    }

    private fun queryLastPurchases() {
        showLoadingView()
        GourdLog.info("SubFragment", "start query last purchases")
        viewModel.queryPurchases(BillingClient.SkuType.SUBS)
    }

    private fun reportPurchases(purchases: List<Purchase>) {
        purchases.forEach { purchase ->
            val detail = findSkuDetails(PayInAppHelper.getSku(purchase.skus))
            StatisticsManager.get().onDyEvent(
                "BillingPurchaseResult",
                "sub",
                hashMapOf(
                    "code" to "0",
                    "sku" to PayInAppHelper.getSku(purchase.skus),
                    "price" to detail?.price,
                    "net" to NetworkChecker.getNetworkType(),
                    "orderId" to purchase.orderId,
                    "token" to purchase.purchaseToken,
                    "time" to purchase.purchaseTime.toString(),
                    "state" to purchase.purchaseState.toString(),
                    "country" to (Axis.getService(CommonService::class.java)?.country ?: ""),
                    "from" to fromType.toString(),
                    "start_by" to startBy.toString(),
                )
            )
            GourdLog.info("BillingPurchaseResult:$startBy")
        }
    }

    private fun acknowledgePurchases(purchases: List<Purchase>) {
        viewModel.acknowledgePurchases(purchases)
    }

    private fun reportPurchaseResult(code: Int, skuDetails: SkuDetails) {
        StatisticsManager.get().onDyEvent(
            "BillingPurchaseResult",
            "sub",
            hashMapOf(
                "code" to code.toString(),
                "sku" to skuDetails.sku,
                "price" to skuDetails.price,
                "net" to NetworkChecker.getNetworkType(),
                "country" to (Axis.getService(CommonService::class.java)?.country ?: ""),
                "from" to fromType.toString(),
                "start_by" to startBy.toString(),
            )
        )
    }

    private fun onPurchaseSuccess(purchases: List<Purchase>?) {
        purchases ?: return

        Axis.getService(LoginService::class.java)?.setSubsPurchase(purchases)

        if (isAdded) {
            activity?.let {
                Toast.makeText(it, "Purchase success!", Toast.LENGTH_LONG).show()
            }
        }
        GourdLog.info("SubFragment", "return result - Purchase success")
        val payService = Axis.getService(PayService::class.java)
        payService?.onPaySuccess()

        val result = Intent()
        activity?.setResult(Activity.RESULT_OK, result)
        activity?.finish()
    }

    private fun reportItemClick(event: String) {
        val skuDetails = findSkuDetails(selectedItem?.sku ?: "")
        StatisticsManager.get().onDyEvent(
            event,
            "sub",
            hashMapOf(
                "sku" to skuDetails?.sku,
                "price" to skuDetails?.price,
                "start_by" to startBy.toString(),
            )
        )
    }

    private fun reportSubscribeClick(fromType: Int) {
        val skuDetails = findSkuDetails(selectedItem?.sku ?: "")
        StatisticsManager.get().onDyEvent(
            "SubscribeBtnClick",
            "sub",
            hashMapOf(
                "sku" to skuDetails?.sku,
                "price" to skuDetails?.price,
                "from" to fromType.toString(),
                "start_by" to startBy.toString(),
            )
        )
        GourdLog.info("SubscribeBtnClick:$startBy")
    }

    private fun highlightRecText() {
        val rec = requireView().findViewById<TextView>(R.id.recTv).text
        val spannableString = SpannableStringBuilder(rec)
        val firstPercentIndex = rec.indexOf("%")
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF308B")),
            0,
            firstPercentIndex + 1,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        requireView().findViewById<TextView>(R.id.recTv).text = spannableString
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatisticsManager.get().onDyEvent("BillingShowPurchasesPage", "sub", null)
    }

    private fun showErrorDialog(message: String?) {
        try {
            activity?.let {
                AlertDialog.Builder(it)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.confirm), null)
                    .show()
            }
        } catch (e: Exception) {
        }
    }

    private fun showAlreadyPurchasedDialog(purchases: List<Purchase>?) {
        if (purchases.isNullOrEmpty()) return

        try {
            activity?.let {
                AlertDialog.Builder(it)
                    .setMessage("You have purchased this product")
                    .setPositiveButton("OK") { _, _ ->
                        onPurchaseSuccess(purchases)
                    }
                    .show()
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<MultiTextButton>(R.id.okBtn).stopAnim()
    }

    companion object {

        fun newInstance(goodsList: ArrayList<MoreInfo>, startBy:Int): SubscribeFragment {
            val bundle = Bundle()
            bundle.putParcelableArrayList("goods", goodsList)
            bundle.putInt("start_by", startBy)
            val fragment = SubscribeFragment()
            fragment.arguments = bundle
            return fragment
        }


    }

}

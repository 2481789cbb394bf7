/*
 * Builds the subscribe screen once per activity. initData asks the view model for goods only while
 * no subscribe fragment exists, so a recreated activity keeps its restored fragments. The observer
 * then fills the banner and subscribe containers in one transaction. The goods of the latest
 * answer stay in a field, because the back press needs their pictures for the exit dialog.
 */
package com.ai.fly.pay.inapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.pay.R
import com.ai.fly.pay.inapp.GoodsResponse.GoodsList
import com.ai.fly.pay.inapp.banner.BannerFragment
import com.ai.fly.pay.inapp.subscribe.SubGoodsLoader
import com.ai.fly.pay.inapp.subscribe.SubGoodsViewModel
import com.ai.fly.pay.inapp.subscribe.SubscribeFragment
import com.ai.fly.pay.inapp.widget.PayExitDialog

/**
 * The subscribe screen: the banner over the subscription goods (the preloaded ones, else the
 * server's, else the built-in ones). SubscribeFragment buys and sets RESULT_OK; leaving with a goods
 * selected asks once more with PayExitDialog.
 */
class InAppSubsActivity : BizBaseActivity() {

    /**
     * ViewModelProvider(this) scopes the view model to this activity, so a load started before a
     * configuration change lives on after it.
     */
    private val goodsViewModel by lazy { ViewModelProvider(this)[SubGoodsViewModel::class.java] }

    /**
     * Stays null until the first answer arrives; a back press before then gives the exit dialog no
     * pictures.
     */
    private var goods: GoodsList? = null

    override fun getLayoutId(): Int = R.layout.pay_inapp_subs_activity

    override fun initListener() {
        super.initListener()
        findViewById<View>(R.id.closeIv).setOnClickListener { onBackPressed() }
        // A null answer still builds the screen, because it is replaced by the default goods.
        goodsViewModel.goodsData().observe(this, Observer { showGoods(it ?: SubGoodsLoader.defaultSubGoods()) })
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.subscribeContainer) == null) {
            goodsViewModel.loadGoods()
        }
    }

    private fun showGoods(goods: GoodsList) {
        this.goods = goods
        // The field is updated before this check, so a later answer leaves the fragments in place
        // but still feeds its pictures to the exit dialog.
        if (supportFragmentManager.findFragmentById(R.id.subscribeContainer) != null) {
            return
        }
        // This is -1 when the caller gave no source.
        val source = intent.getIntExtra(EXT_SOURCE, -1)
        // commitAllowingStateLoss avoids the IllegalStateException that a plain commit throws when
        // the answer lands after the state has been saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.bannerContainer, BannerFragment.newInstance(goods.videos))
            .replace(R.id.subscribeContainer, SubscribeFragment.newInstance(ArrayList(goods.list.orEmpty()), source))
            .commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        // A missing fragment, or one of another type, counts as none, and the screen simply
        // closes.
        val fragment = supportFragmentManager.findFragmentById(R.id.subscribeContainer) as? SubscribeFragment
        val skuDetails = fragment?.selectedSkuDetails
        if (fragment == null || skuDetails == null) {
            super.onBackPressed()
            return
        }
        val dialog = PayExitDialog(this, goods?.pics, skuDetails, fragment.selectedItem)
        dialog.setBtnClickListener { _, which ->
            dialog.dismiss()
            // Any other button only dismisses the dialog and keeps the user on the screen;
            // BUTTON_CLOSE finishes without going through super.onBackPressed.
            when (which) {
                PayExitDialog.BUTTON_POSITIVE -> fragment.onSubscribeSelected()
                PayExitDialog.BUTTON_CLOSE -> finish()
            }
        }
        // Tying the stop to dismissal covers every way the dialog closes, including the dismiss in
        // the button handler.
        dialog.setOnDismissListener { dialog.stopBannerLoop() }
        dialog.show()
        dialog.startBannerLoop()
    }

    companion object {
        private const val EXT_SOURCE = "ext_source"

        /** [source] tells where the user came from (reported with the purchase as start_by). */
        fun startForResult(activity: Activity, requestCode: Int, source: Int) {
            // The source is sent as EXT_SOURCE, which showGoods reads back with -1 as its default.
            activity.startActivityForResult(
                Intent(activity, InAppSubsActivity::class.java).putExtra(EXT_SOURCE, source),
                requestCode
            )
        }
    }
}

package com.ai.fly.pay.inapp.subscribe.material

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.pay.R
import com.ai.fly.pay.inapp.subscribe.SubscribeFragment
import com.dralavo.log.GourdLog

/**
 * The subscription that unlocks a subscribe-locked template: the goods of that template's lock
 * (MaterialSubGoodsViewModel) in a SubscribeFragment, which sets RESULT_OK once the user has
 * subscribed.
 */
class MaterialSubPayActivity : BizBaseActivity() {

    private val goodsViewModel by lazy { ViewModelProvider(this)[MaterialSubGoodsViewModel::class.java] }

    override fun getLayoutId(): Int = R.layout.pay_material_sub_pay_activity

    override fun initListener() {
        super.initListener()
        findViewById<View>(R.id.closeIv).setOnClickListener { onBackPressed() }
        goodsViewModel.goodsData.observe(this, Observer { goods ->
            if (supportFragmentManager.findFragmentById(R.id.subscribeContainer) == null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.subscribeContainer, SubscribeFragment.newInstance(ArrayList(goods?.list.orEmpty()), START_BY_MATERIAL_LOCK))
                    .commitAllowingStateLoss()
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        val lockDraftId = intent.getIntExtra(EXT_LOCK_DRAFT_ID, -1)
        GourdLog.info(TAG, "material ${intent.getStringExtra(EXT_BI_ID)} ($lockDraftId) subscribe lock")
        if (supportFragmentManager.findFragmentById(R.id.subscribeContainer) == null) {
            goodsViewModel.setMaterialType(lockDraftId)
            goodsViewModel.loadGoods()
        }
    }

    companion object {
        private const val TAG = "MaterialSubPayActivity"
        private const val EXT_LOCK_DRAFT_ID = "ext_lock_draft_id"
        private const val EXT_BI_ID = "ext_bi_id"
        /** The start_by of a subscribe-locked template, as its edit screen passes to the general subscribe screen. */
        private const val START_BY_MATERIAL_LOCK = 3

        /** [lockDraftId] is the locked template's id, [bId] its bi_id. */
        fun startForResult(activity: Activity, requestCode: Int, lockDraftId: Int, bId: String) {
            activity.startActivityForResult(
                Intent(activity, MaterialSubPayActivity::class.java)
                    .putExtra(EXT_LOCK_DRAFT_ID, lockDraftId)
                    .putExtra(EXT_BI_ID, bId),
                requestCode
            )
        }
    }
}

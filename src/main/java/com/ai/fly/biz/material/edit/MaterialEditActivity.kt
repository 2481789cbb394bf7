/*
 * Runs the material editing screen. It works out which material to show from the route's injected
 * bi_id, the intent extras or share parameters, then fetches the material through
 * MaterialEditViewModel. A passed-in item and every item the view model emits both go through
 * loadMaterial, which sets the title and picks an editor fragment by category and engine, with a
 * recommended-materials fragment placed below it. For non-members it adds a bottom banner, an
 * interstitial preload and an optional splash interstitial. A watermark dialog leads either to a
 * rewarded ad or to the pay screen, and those results come back through onActivityResult or
 * WatermarkRewardListener.
 */
package com.ai.fly.biz.material.edit

import adservice.AdServiceProvider
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import adloader.AdLoader
import cache.ResourceCache
import com.ai.fly.R
import com.ai.fly.base.service.IndiaCheckService
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.biz.material.edit.localvideoedit.ad.WatermarkAdHandle
import com.ai.fly.biz.widget.WatermarkDelDialog
import com.ai.fly.login.LoginService
import com.ai.fly.pay.PayService
import com.ai.fly.settings.SettingService
import com.ai.fly.utils.InterstitialAdHelper
import com.ai.fly.utils.ScreenUtil
import com.ai.fly.view.ListPopupDialog
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bi.basesdk.pojo.MaterialItem
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.PrefUtils
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.log.Logger
import com.dralavo.venus.VenusManager
import com.dralavo.widget.MultiStatusView
import app.ads3.AdIdsProvider
import app.ads3.PushShowAdManager
import interstitial.InterstitialListener
import kotlinx.android.synthetic.main.activity_material_edit.*
import network.NetworkChecker
import rank.UserRankStore
import statistics.StatisticsManager
import tv.athena.util.toast.ToastHelper
import tv.athena.config.manager.AppConfig
import tv.athena.core.axis.Axis
import java.util.HashMap

/**
 * ARouter opens this screen by path, and the bi_id query value lands in materialId when init calls
 * inject.
 */
@Route(path = "/material/edit")

class MaterialEditActivity : BizBaseActivity() {

    /**
     * Public so WatermarkRewardListener can mark the material watermark-free on it.
     */
    val viewModel by viewModels<MaterialEditViewModel>()
    private val multiStatusView by lazy { findViewById<MultiStatusView>(R.id.multi_status_view) }
    private val watermarkAdHandle = WatermarkAdHandle()

    /**
     * Filled from bi_id first, replaced by a non-empty key_material_id extra, then by sendToParams
     * in initData, and finally by the loaded item's biId.
     */
    @Autowired(name = "bi_id")
    @JvmField
    var materialId: String? = null
    /**
     * Set from the key_material_item extra in init and replaced on every loadMaterial call; the
     * watermark ad handle reads it.
     */
    var materialItem: MaterialItem? = null
        private set
    /**
     * Gives initData its fallback id and is passed on to whichever editor fragment is created.
     */
    private var sendToParams: SystemSendToHelper.SendToParams? = null
    /**
     * Editor fragment last chosen by loadMaterial; onActivityResult dispatches to it by its
     * concrete type.
     */
    private var currentFragment: Fragment? = null

    /**
     * Cached so the recommended fragment is looked up or created only once per activity instance.
     */
    private var recommendedFragment: MaterialRecommendedFragment? = null

    private var actionProDialog: ActionProDialog? = null

    private var watermarkDelDialog: WatermarkDelDialog? = null

    private var bannerAdLoader: AdLoader? = null

    companion object {
        @JvmStatic
        fun startWithSendToParams(context: Context, sendToParams: SystemSendToHelper.SendToParams) {
            val intent = Intent(context, MaterialEditActivity::class.java)
            intent.putExtra("key_send_to_params", sendToParams)
            context.startActivity(intent)
        }

        @JvmStatic
        fun start(context: Context, materialItem: MaterialItem, showAd: Boolean?) {
            val intent = Intent(context, MaterialEditActivity::class.java)
            intent.putExtra("key_material_item", materialItem)
            intent.putExtra("key_show_ad", showAd)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startById(context: Context, materialId: String) {
            val intent = Intent(context, MaterialEditActivity::class.java)
            intent.putExtra("key_material_id", materialId)
            context.startActivity(intent)
        }
    }

    /**
     * Gives false when no LoginService is registered. checkMemberThenRemoveWatermark and
     * loadBottomBannerAd treat a missing service as a non-member instead.
     */
    fun isNotMember(): Boolean {
        val loginService = Axis.getService(LoginService::class.java)
        return loginService != null && !loginService.isMember()
    }

    fun isReady(force: Boolean): Boolean {
        return true
    }

    /**
     * Loads only. When an ad closes, the listener calls this again with splashAdId2, so each close
     * starts another load of that id. A null id ends the chain, and the other callbacks do
     * nothing.
     */
    private fun showInterstitialAd(adId: String?) {

        if(adId ==null) {
            return
        }

        val interstitialAdService = AdServiceProvider.getInstance().getAdService()?.interstitialAdService()
        interstitialAdService?.load(adId, object : InterstitialListener {
            override fun onAdClosed(adId: String?) {
                // 回调后重新加载开屏插屏广告
                showInterstitialAd(AdIdsProvider.provideIds()?.splashAdId2)
            }

            override fun onLoadFailed(adId: String?, errorCode: String, message: String?) {
            }

            override fun onAdLoaded(adId: String?) {
            }

            override fun onAdShown(adId: String?) {
            }

            override fun onAdShowFailed(adId: String?, errorCode: String) {
            }
        })
    }

    /**
     * A missing LoginService fails the member check, so the watermark dialog opens.
     */
    fun checkMemberThenRemoveWatermark(waterId: Int) {
        val aptLoginService = Axis.getService(LoginService::class.java)

        if (aptLoginService?.isMember() == true) {
            ToastUtil.showSuccess("already paid")
            return
        } else {
            showWatermarkDialog(waterId)
        }
    }

    /**
     * Preloads without showing and runs at view setup and after request 100. provideIds() must
     * return non-null here because of the assertion, and an empty id skips the preload.
     */
    private fun showMaterialEditInterAd() {
        val materialEditInterAdId = AdIdsProvider.provideIds()!!.materialEditInterAdId
        if (!TextUtils.isEmpty(materialEditInterAdId)) {
            InterstitialAdHelper.preload(materialEditInterAdId!!, null)
        }
    }

    /**
     * Non-members only; isMember() != true also covers a missing service. The container is cleared
     * first so repeated calls leave a single banner, sized MATCH_PARENT wide by 55dp high, and the
     * view is attached before loadAd. If createAdView returns null, nothing is added or loaded.
     */
    private fun loadBottomBannerAd() {
        if (Axis.getService(LoginService::class.java)?.isMember() != true) {
            val adId = AdIdsProvider.provideIds()?.materialEditBottomBannerAdId
            if (adId != null) {
                adContainerFl.removeAllViews()
                bannerAdLoader =
                    AdServiceProvider.getInstance().getAdService()?.createBannerAdLoader()
                // 加载广告
                bannerAdLoader?.run {
                    createAdView(this@MaterialEditActivity, adId = adId, listener = null)?.apply {
                        layoutParams =
                            FrameLayout.LayoutParams(-1, ScreenUtil.dp2px(this@MaterialEditActivity, 55f))

                        adContainerFl?.addView(this)
                        bannerAdLoader?.loadAd()
                    }
                }
            }
        }
    }

    // 本地缓存的插屏次数与远端配置保持一致
    private fun syncPlayInterAdTimes() {
        // Both reads default to -1. For example, local 3 and remote 5 stores 5, and when the
        // remote key is absent, -1 overwrites any local value.
        val localTimes = PrefUtils.getInt("PlayInterAdTimes", -1)
        val remoteTimes = AppConfig.getInt("PlayInterAdTimes", -1)
        if (localTimes != remoteTimes) {
            PrefUtils.putInt("PlayInterAdTimes", remoteTimes)
        }
    }

    private fun updateActionProVisibility() {
        toolbarView.showActionProView(false)
    }

    private fun startPayActivity(waterId: Int) {
        // Stops offline before the pay screen opens, with a toast.
        if (!NetworkChecker.isConnected(RuntimeContext.getContext())) {
            ToastHelper.show(getString(R.string.str_error_null_network))
            return
        }

        val iapService = Axis.getService(PayService::class.java)
        // Request code 926 returns to onActivityResult through the watermark-refresh branch, not
        // the 925 pay-success branch.
        iapService?.startInAppSubsActivityForResult(this, 926, waterId)
    }

    //<editor-fold desc="广告处理">
    private fun showSplashAdIfNeeded() {
        // 非会员才显示
        if (Axis.getService(LoginService::class.java)?.isMember() == false &&
            Axis.getService(IndiaCheckService::class.java)?.admobAdLoadDisable() == false) {
            // Both services must be present and report false; if either is missing, the method
            // does nothing. A ready splashAdId2 ad is shown at once, and otherwise a load chain
            // starts through showInterstitialAd.
            val admobIds = AdIdsProvider.provideIds()
            val splashAdId = admobIds?.splashAdId2
            if (admobIds != null) {
                val interstitialAdService = AdServiceProvider.getInstance()
                    .getAdService()?.interstitialAdService()
                if (interstitialAdService?.isAdReady(splashAdId!!) == true) {
                    AdServiceProvider.getInstance().getAdService()?.interstitialAdService()
                        ?.showAd(this, splashAdId!!)
                } else {
                    val ad2Id = AdIdsProvider.provideIds()?.splashAdId2
                    showInterstitialAd(ad2Id)
                }
            }
        }
    }

    //</editor-fold>

    private fun showFeedbackDialog() {
        // 反馈弹层
        val options = listOf(getString(R.string.fb_title_bar_text), getString(R.string.fb_title_bar_text2))
        // Option 0 opens feedback with type 2 and option 1 with type 3, both carrying the current
        // materialId; other indices are ignored.
        ListPopupDialog(this, options).show { index, txt ->
            when (index) {
                0 -> {
                    val settingService = Axis.getService(SettingService::class.java)
                    settingService?.gotoFeedback(this, 2, materialId)
                }
                1 -> {
                    val settingService = Axis.getService(SettingService::class.java)
                    settingService?.gotoFeedback(this, 3, materialId)
                }
            }
        }
    }

    private fun ensureRecommendedFragment() {
        if (recommendedFragment == null) {
            // A fragment already restored under the class-name tag is reused before a new one is
            // created.
            recommendedFragment = supportFragmentManager.findFragmentByTag(MaterialRecommendedFragment::class.java.name) as MaterialRecommendedFragment?
            if (recommendedFragment == null) {
                // Without a materialId nothing is created and the field stays null, so a later
                // call tries again.
                val fragment = materialId?.let { MaterialRecommendedFragment.newInstance(it) }
                recommendedFragment = fragment
                if (fragment != null) {
                    supportFragmentManager.beginTransaction()
                        .replace(
                            R.id.recommended_container,
                            fragment,
                            MaterialRecommendedFragment::class.java.name
                        )
                        .commitAllowingStateLoss()
                }
            }
        }
    }

    private fun showWatermarkDialog(waterId: Int) {
        // The dialog is built once and reused; its listener is set again on every call.
        if(null == watermarkDelDialog) {
            // 去水印弹窗
            watermarkDelDialog = WatermarkDelDialog(this)
        }
            // Setting the listener again on each call makes it capture the current waterId.
            watermarkDelDialog?.setBtnClickListener { dialog, which ->
                when (which) {
                    // 看广告去水印
                    DialogInterface.BUTTON_NEGATIVE -> {
                        // Without free times, the dialog stays open and only the toast appears.
                        if (WatermarkAdHandle.hasFreeTimes()) {
                            dialog.dismiss()

                            // With an empty rewarded ad id, the dialog is already dismissed but no
                            // ad is shown.
                            if (!TextUtils.isEmpty(AdIdsProvider.provideIds()?.waterDelRewardedAdId)) {
                                // The handle needs the activity, item and listener before
                                // showRewardAd; a reward then reaches WatermarkRewardListener.
                                watermarkAdHandle.activity = this
                                watermarkAdHandle.setMaterialItem(materialItem)
                                watermarkAdHandle.listener = WatermarkRewardListener(this)
                                watermarkAdHandle.showRewardAd()
                            }
                        } else {
                            ToastUtil.show("Please try again tomorrow")
                        }
                    }

                    //购买去水印
                    DialogInterface.BUTTON_POSITIVE -> {
                        dialog.dismiss()
                        // The purchase result comes back as request 926.
                        startPayActivity(waterId)
                    }
                }
            }
        watermarkDelDialog?.show()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_material_edit
    }

    override fun init(): Boolean {
        // 使用ARouter注入参数
        ARouter.getInstance().inject(this)

        intent.let {
            val materialId = it.getStringExtra("key_material_id")
            // A missing or empty extra keeps the injected value.
            this.materialId = if (TextUtils.isEmpty(materialId)) this.materialId else materialId
            materialItem = it.getSerializableExtra("key_material_item") as MaterialItem?
            val mShowAD = it.getBooleanExtra("key_show_ad", false)
            if (mShowAD) {
                // Runs during init, before the base class finishes setup.
                showSplashAdIfNeeded()
            }
            sendToParams = it.getSerializableExtra("key_send_to_params") as SystemSendToHelper.SendToParams?
        }
        // Paired with onExit in both back paths.
        PushShowAdManager.onEnter(this)
        return super.init()
    }

    override fun initData(bundle: Bundle?) {
        // Share parameters are the last source of an id.
        if (materialItem == null && materialId == null) {
            materialId = sendToParams?.materialId
        }

        // With no id and no item, the screen stops here: nothing loads, no permission is requested
        // and no ad counts are synced.
        if (materialItem == null && materialId == null) {
            ToastUtil.show(getString(R.string.app_param_require_bi_id_or_material_item))
            return
        }

        // Stores the passed item's id, or the text "null" when no item was passed, because
        // toString on a null value yields that text.
        PrefUtils.putString("key_material_id", (materialItem?.id ?: null).toString())

        // 拉取数据
        materialId?.let {
            // Both loads can run: a passed item shows at once, and the fetched one later replaces
            // it through the observer.
            viewModel.loadMaterial(it)
        }

        loadMaterial(materialItem)
        // 请求存储权限
        requestStoragePermission(3434, {
            // Request code 3434. On grant, the event fires only when the stored state flips from
            // not granted; on denial, the state is recorded as false and an explanation dialog
            // opens.
            if (!StoragePermissionRecord.isGranted()) {
                StoragePermissionRecord.setGranted(true)
                StatisticsManager.getInstance().onEvent("MaterialRequestStoragePermission", "否转是")
            }
        }, {
            StoragePermissionRecord.setGranted(false)
            StatisticsManager.getInstance().onEvent("MaterialRequestStoragePermission", "否")
            val tips = this.getString(R.string.no_permission_to_access_external_storage)
            showPermissionDialog(tips)
        })

        syncPlayInterAdTimes()
    }

    override fun initListener() {
        // 获取素材信息
        viewModel.materialItem.observe(this) { materialItem ->
            materialItem?.let(::loadMaterial)
        }
        // 加载状态
        viewModel.status.observe(this) { uiState ->
            when (uiState?.what) {
                // Status 1 shows the loading view, 0 hides it, 2 shows the error text and a toast,
                // and 4 changes nothing.
                1 -> {
                    multiStatusView.visibility = View.VISIBLE
                    multiStatusView.status = 1
                }
                0 -> {
                    multiStatusView.visibility = View.GONE
                }
                2 -> {
                    multiStatusView.status = 2
                    multiStatusView.setErrorText(R.string.app_load_material_info_failed)
                    ToastUtil.showRes(R.string.app_load_material_info_failed)
                }
                4 -> {

                }
            }
        }

        // 重试
        multiStatusView.setOnClickListener {
            // Tapping retries only in the error state and only when an id is known.
            if (multiStatusView.status == 2) {
                materialId?.let(viewModel::loadMaterial)
            }
        }
        // 返回
        toolbarView?.findViewById<View>(R.id.backBtn)?.setOnClickListener {
            // Behaves the same as onBackPressed.
            PushShowAdManager.onExit(this)
            finish()
        }
        // 反馈
        toolbarView?.findViewById<View>(R.id.rightMenuIv)?.setOnClickListener {
            showFeedbackDialog()
        }
    }

    override fun initView(bundle: Bundle?) {
        toolbarView.run {
            initToolbar(this)

            // The default navigation icon is removed; backBtn handles going back.
            setNavigationIcon(null)
        }

        updateActionProVisibility()

        loadBottomBannerAd();

        showMaterialEditInterAd();
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 100 preloads the interstitial again.
        if (requestCode == 100) {
            showMaterialEditInterAd()
        }

        // Because of the else-if, request 925 never reaches the fragment refresh below.
        if (requestCode == 925) {
            if (resultCode == RESULT_OK) {
                ToastUtil.showSuccess("pay success")
                viewModel.setUserRank(UserRankStore.currentRank())
            }
        } else if (resultCode == RESULT_OK && (requestCode == 7 ||
                requestCode == 926 ||
                requestCode == 1077)
        ) {
            // The first editor redraws its watermark button and the second reloads its locked
            // goods; any other fragment gets nothing.
            when (val fragment = currentFragment) {
                is MaterialLocalVideoEditFragment -> {
                    fragment.refreshWatermarkButton()
                }
                is MaterialLocalVideoEditFragment2 -> {
                    fragment.preloadLockGoods()
                }
            }
            // Any of the three codes also removes the banner and hides its container.
            adContainerFl.removeAllViews()
            adContainerFl.visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        PushShowAdManager.onExit(this)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses both dialogs, destroys the banner loader, clears ResourceCache, releases
        // VenusManager and the watermark handle.
        actionProDialog?.dismiss()
        bannerAdLoader?.destroy()
        ResourceCache.clear()
        VenusManager.release()

        watermarkDelDialog?.dismiss()

        watermarkAdHandle.release()
    }

    private fun loadMaterial(item: MaterialItem?) {
        // A null item is a no-op; each non-null call rebuilds the screen for that item.
        item ?: return
        this.materialItem = item
        updateActionProVisibility()
        // From here on, retry, feedback and the recommended fragment use the loaded item's id.
        this.materialId = item.biId

        // Hides the status view even if a loading state was shown earlier.
        multiStatusView.visibility = View.GONE

        val params = HashMap<String, String>()
        params["material_id"] = materialId.toString()
        params["material_source_from"] = item.sourceFrom.toString()
        StatisticsManager.getInstance().onEventWithParams("MaterialShow", "", params)

        toolbarView?.run {
            setTitle(item.biName ?: "")
            setSubtitle(null)
        }

        FirebaseCrashlytics.getInstance().run {
            // These keys attach the material's id, name, URL and engine to crash reports.
            setCustomKey("素材ID", item.biId)
            setCustomKey("素材名称", item.biName)
            setCustomKey("素材URL", item.resourceURL())
            setCustomKey("素材引擎", item.sdkEngine)
        }

        Logger.info("MaterialEditActivity", "MaterialShow bi_id=${item.biId}, bi_name=${item.biName}")

        var hasAttached = false
        // Only the four local categories get an editor. Engine 1 or the forced preference chooses
        // MaterialLocalVideoEditFragment2. For example, "local_sdk_pic" with sdkEngine 0 and the
        // preference off chooses MaterialLocalVideoEditFragment.
        when (item.biCateType) {
            "local_sdk_gif", "local_sdk_pic", "user_sky_media", "local_sdk_video" -> {
                val useSkyMedia = PrefUtils.getBoolean(R.string.pre_force_use_sky_media, false)
                if (item.sdkEngine == 1 || useSkyMedia) {
                    // Lookup uses the same class-name tag as the commit below.
                    currentFragment = supportFragmentManager.findFragmentByTag(MaterialLocalVideoEditFragment2::class.java.name)
                        ?: MaterialLocalVideoEditFragment2.newInstance(item, 0, sendToParams = sendToParams)
                    if(useSkyMedia){
                        ToastHelper.show("forceUseSkyMedia")
                    }
                } else {
                    currentFragment = supportFragmentManager.findFragmentByTag(MaterialLocalVideoEditFragment::class.java.name)
                        ?: MaterialLocalVideoEditFragment.newInstance(item, 0, sendToParams)
                }
                hasAttached = true
            }

            "av_mix", "custom", "local_pic", "html5", "video" -> {
                // Known but unsupported categories warn and set hasAttached only to avoid a second
                // warning; currentFragment is left as it was.
                ToastUtil.showWarning(getString(R.string.material_unsupported_type, item.biCateType))
                hasAttached = true
            }
        }

        // Any category not listed above gets the same warning.
        if (!hasAttached) {
            ToastUtil.showWarning(getString(R.string.material_unsupported_type, item.biCateType))
        }

        currentFragment?.apply {
            // The commit tag is the class name, the same tag the lookups above search for.
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, this, this.javaClass.name)
                .commitAllowingStateLoss()

            // The recommended fragment is added only when an editor fragment exists.
            ensureRecommendedFragment()
        }
    }
}

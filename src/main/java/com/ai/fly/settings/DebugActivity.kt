/*
 * Gathers debug tools on one screen: build and version info, loaded Venus model versions, the
 * device GUID and push token, and switches that store test flags through PrefUtils. initView and
 * initData fill the widgets from services and stored preferences. initListener then wires each
 * widget to a save function, and the extension functions at the end turn a widget choice into a
 * stored int, boolean or string. Edits to the device model and GUID go to DebugViewModel instead
 * of preferences. A dialog and a button label both read and write the same media source preference
 * key.
 */
package com.ai.fly.settings

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.main.MainService
import com.ai.fly.settings.autotest.AutoTestManager
import com.ai.fly.settings.local.LocalSettingActivity
import com.ai.material.IVideoEditor3Service
import com.bi.basesdk.AppService
import com.dralavo.commonutil.util.EnvUtils
import com.dralavo.commonutil.util.PrefUtils
import com.dralavo.venus.VenusResourceService
import com.dralavo.venus.bean.VenusTypeRegistry
import com.melvirex.vfly.PushService
import java.util.Locale
import kotlinx.android.synthetic.main.debug_activity.*
import tv.athena.core.axis.Axis
import tv.athena.util.VersionUtils

/**
 * 一些测试功能代码聚合
 */
class DebugActivity : BizBaseActivity() {

    private val layoutResId = R.layout.debug_activity

    /**
     * Created on the first getViewModel call and scoped to this activity, so every handler gets
     * the same DebugViewModel.
     */
    private val viewModelLazy = lazy {
        ViewModelProviders.of(this).get(DebugViewModel::class.java)
    }

    /**
     * Read when the activity object is constructed, so MainService must already be registered in
     * Axis or the !! throws.
     */
    private val buildTime = Axis.getService(MainService::class.java)!!.getBuildTime()

    override fun getLayoutId(): Int {
        return layoutResId
    }

    fun getViewModel(): DebugViewModel {
        return viewModelLazy.value
    }

    private fun updateTestSwitcherText() {
        if (EnvUtils.isTestEnv()) {
            mTestSwitcherTv.text = "测试环境"
        } else {
            mTestSwitcherTv.text = "正式环境"
        }
    }

    companion object {
        fun start(context: Context?) {
            context?.startActivity(
                Intent(
                    context,
                    DebugActivity::class.java
                )
            ) ?: return
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        updateTestSwitcherText()

        // Maps the stored model string back to a radio button: "MI 8 SE" checks the high button,
        // "sm-j200g" the low one, and anything else the default. The listener in initListener
        // writes the same strings back.
        var deviceType = getViewModel().getDeviceModel()
        when {
            TextUtils.equals(deviceType, "MI 8 SE") -> {
                deviceQuality.check(R.id.highConfigDeviceBtn)
            }
            TextUtils.equals(deviceType, "sm-j200g") -> {
                deviceQuality.check(R.id.lowConfigDeviceBtn)
            }
            else -> {
                deviceQuality.check(R.id.defaultConfigDeviceBtn)
            }
        }
        // 解码显示初始化
        when(PrefUtils.getInt(R.string.pre_sky_media_decode_option, 0)) {
            1 -> {
                skyMediaDecodeOptionRg.check(R.id.skyMediaDecodeHw)
            }
            2 -> {
                skyMediaDecodeOptionRg.check(R.id.skyMediaDecodeSw)
            }
            else -> {
                skyMediaDecodeOptionRg.check(R.id.skyMediaDecodeDefault)
            }
        }
        // Same mapping as the decode option above and as saveSkyMediaEncodeOption: 1 is hardware,
        // 2 is software, and 0 or any other value selects the default button. For example, a
        // stored 2 checks skyMediaEncodeSw.
        when(PrefUtils.getInt(R.string.pre_sky_media_encode_option, 0)) {
            1 -> {
                skyMediaEncodeOptionRg.check(R.id.skyMediaEncodeHw)
            }
            2 -> {
                skyMediaEncodeOptionRg.check(R.id.skyMediaEncodeSw)
            }
            else -> {
                skyMediaEncodeOptionRg.check(R.id.skyMediaEncodeDefault)
            }
        }
    }

    override fun initListener() {
        // The default button stores an empty model string, which initData reads back as the
        // default case.
        deviceQuality.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.highConfigDeviceBtn -> {
                    getViewModel().setDeviceModel("MI 8 SE")
                }
                R.id.lowConfigDeviceBtn -> {
                    getViewModel().setDeviceModel("sm-j200g")
                }
                else -> {
                    getViewModel().setDeviceModel("")
                }
            }
        }
        autoTestCb.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                AutoTestManager.getInstance().start(this)
            } else {
                AutoTestManager.getInstance().stop()
            }
        }
        doNotCheckNewUserCb.setOnCheckedChangeListener{ buttonView, isChecked ->
            saveDoNotCheckNewUser(buttonView, isChecked)
        }
        googleDeepLinkIsTestCb.setOnCheckedChangeListener{ buttonView, isChecked ->
            saveGoogleDeepLinkTest(buttonView, isChecked)
        }
        facebookDeepLinkIsTestCb.setOnCheckedChangeListener{ buttonView, isChecked ->
            saveFacebookDeepLinkTest(buttonView, isChecked)
        }
        simulateWeakNetworkCb.setOnCheckedChangeListener { buttonView, isChecked ->
            saveSimulateWeakNetwork(buttonView, isChecked)
        }
        // The saved value is applied before the listener is attached, so restoring it does not
        // write the preference again.
        forceUseSkyMedia.isChecked = PrefUtils.getBoolean(R.string.pre_force_use_sky_media, false)
        forceUseSkyMedia.setOnCheckedChangeListener { buttonView, isChecked ->
            saveForceUseSkyMedia(buttonView, isChecked)
        }

        skyMediaDecodeOptionRg.setOnCheckedChangeListener { _, checkedId ->
            saveSkyMediaDecodeOption(skyMediaDecodeOptionRg, checkedId)
        }

        skyMediaEncodeOptionRg.setOnCheckedChangeListener { _, checkedId ->
            saveSkyMediaEncodeOption(skyMediaEncodeOptionRg, checkedId)
        }
        // The dialog saves a selection as soon as it is picked, but this button's label refreshes
        // only when the dialog is dismissed.
        mediaSourceBtn.setOnClickListener { showMediaSourceDialog(this, it) }
    }

    override fun initView(savedInstanceState: Bundle?) {
        buildTv.text = String.format(Locale.US, "构建时间:%s", buildTime)

        val ui = Axis.getService<AppService>()
        versionTv.text =
            String.format(Locale.US, "%s Version:%s-%d", ui?.appName(), getAppVersionName(), VersionUtils.getVersionCode(this))

        // When ABTestService is missing, the safe call yields null and toString shows the text
        // "null".
        abTestTv.text = Axis.getService<ABTestService>()?.getCurAbInfo().toString()

        val service = Axis.getService<VenusResourceService>()

        // Asks for the models already loaded across every type in VenusTypeRegistry and iterates
        // the result by key. When the service is absent, venusTv is left unchanged.
        val venusVersions = service?.let {
            service.getVenusModelHadLoadList(*VenusTypeRegistry.allTypes())
        }

        venusVersions?.let {
            val sb = StringBuilder()
            for (item in it) {
                Axis.getService<VenusResourceService>()
                    ?.getVenusModelBean(item.key)
                    ?.apply {
                        // Each loaded model adds one "{type : version}" entry followed by three
                        // spaces; a key whose bean lookup returns null adds nothing.
                        sb.append("{" + type + " : " + version + "}   ")
                    }
            }
            venusTv.text = sb.toString()
        }

        // The GUID is set before the watcher is attached, so this initial text is not sent to
        // updateGuid.
        deviceEt.setText(Axis.getService<CommonService>()?.getGuid() ?: "")

        deviceEt.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each text change sends the current text to the view model, trimmed of leading
                // and trailing spaces and control characters (anything at or below the space
                // character).
                getViewModel().updateGuid(s.toString().trim { it <= ' ' })
            }
        })

        Axis.getService<PushService>()?.apply {
            pushTokenEt.setText(getToken())
        }

        doNotCheckNewUserCb.isChecked = PrefUtils.getBoolean(R.string.pref_do_not_check_new_user, false)
        googleDeepLinkIsTestCb.isChecked = PrefUtils.getBoolean(R.string.pref_google_deep_link_is_test, false)
        facebookDeepLinkIsTestCb.isChecked = PrefUtils.getBoolean(R.string.pref_facebook_deep_link_is_test, false)
        simulateWeakNetworkCb.isChecked = PrefUtils.getBoolean(R.string.pre_simulate_weak_network, false)
        updateMediaSourceText()
        test_crash.setOnClickListener {
            // Throws on the main thread when tapped, so the app ends with an uncaught exception.
            throw RuntimeException("test crash")
        }
    }

    /**
     * Dispatches by view id; ids not listed here are ignored.
     */
    fun onClick(v: View) {
        when(v.id){
            R.id.mTestRoomLayout -> {
                Axis.getService<IVideoEditor3Service>()?.startProHomeActivity(this)
            }
            R.id.h5UrlBtn -> {
                // A null or empty URL leaves the screen as it is and opens no web view.
                var url = ""
                if (h5UrlEt.text != null) {
                    url = h5UrlEt.text.toString()
                }
                if (!TextUtils.isEmpty(url)) {
                    Axis.getService<MainService>()?.toJssdkWebView(this, url)
                }
            }
            R.id.mTestSwitcherLayout -> {
                // The push token is cleared before the environment flips. The label updates at
                // once from EnvUtils, while the toast notes that the switch only takes effect
                // after the app restarts.
                Axis.getService<PushService>()?.clearToken()
                EnvUtils.switchEnv()
                updateTestSwitcherText()
                Toast.makeText(this, "重启应用后才生效", Toast.LENGTH_LONG).show()
            }
            R.id.mDebugCountryLayout -> {
                LocalSettingActivity.start(this)
            }
        }
    }

    override fun finish() {
        // Asks ABTestService to check for updated A/B info each time this screen finishes.
        super.finish()
        Axis.getService<ABTestService>()?.checkAbInfoUpdate()
    }

    /**
     * Returns null when the package manager is unavailable or the lookup throws; the version line
     * then prints "null" in the name slot.
     */
    private fun getAppVersionName(): String? {
        var versionName: String? = null
        try {
            application?.packageManager?.let {
                val pi = it.getPackageInfo(packageName, 0)
                if (pi != null) {
                    versionName = pi.versionName
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return versionName
    }

}

/**
 * The preference savers below ignore buttonView and store isChecked under a fixed key, which
 * initView or initListener reads back.
 */
fun DebugActivity.saveGoogleDeepLinkTest(buttonView: CompoundButton, isChecked: Boolean) {
    PrefUtils.putBoolean(R.string.pref_google_deep_link_is_test, isChecked)
}

fun DebugActivity.saveFacebookDeepLinkTest(buttonView: CompoundButton, isChecked: Boolean) {
    PrefUtils.putBoolean(R.string.pref_facebook_deep_link_is_test, isChecked)
}

fun DebugActivity.saveDoNotCheckNewUser(buttonView: CompoundButton, isChecked: Boolean) {
    PrefUtils.putBoolean(R.string.pref_do_not_check_new_user, isChecked)
}

fun DebugActivity.saveForceUseSkyMedia(buttonView: CompoundButton, isChecked: Boolean) {
    PrefUtils.putBoolean(R.string.pre_force_use_sky_media, isChecked)
}

fun DebugActivity.saveSimulateWeakNetwork(buttonView: CompoundButton, isChecked: Boolean) {
    PrefUtils.putBoolean(R.string.pre_simulate_weak_network, isChecked)
}

fun DebugActivity.saveSkyMediaDecodeOption(radioGroup: RadioGroup, id: Int) {
    // Inverse of the decode mapping in initData: hardware stores 1, software 2 and any other id 0,
    // so a stored 0 and an unknown value both show the default button.
    val option = when(id) {
        R.id.skyMediaDecodeHw -> 1
        R.id.skyMediaDecodeSw -> 2
        else -> 0
    }
    PrefUtils.putInt(R.string.pre_sky_media_decode_option, option)
}

fun DebugActivity.saveSkyMediaEncodeOption(radioGroup: RadioGroup, id: Int) {
    val option = when(id) {
        R.id.skyMediaEncodeHw -> 1
        R.id.skyMediaEncodeSw -> 2
        else -> 0
    }
    PrefUtils.putInt(R.string.pre_sky_media_encode_option, option)
}

fun DebugActivity.updateMediaSourceText() {
    // Maps the stored channel key to a label; a null or unrecognized key shows 默认. This mapping
    // must stay in step with showMediaSourceDialog and saveMediaSourceChoice.
    val channelKey = PrefUtils.getString(R.string.pref_test_media_source, null)
    val channel = when {
        "googleadwords_int".equals(channelKey) -> "Google"
        "Facebook Ads".equals(channelKey) -> "Facebook"
        "bytedanceglobal_int".equals(channelKey) -> "TicTok"
        else -> "默认"
    }
    mediaSourceBtn.text = "点击设置渠道-$channel"
}

fun DebugActivity.showMediaSourceDialog(context: DebugActivity, view: View) {
    // The order of these labels must match the indices in saveMediaSourceChoice; index 3, the
    // reset entry, maps to null.
    val choices = arrayOf("Google", "Facebook", "TicTok", "恢复默认")
    val channelKey = PrefUtils.getString(R.string.pref_test_media_source, null)
    // With no stored key or an unknown one, checkItem is null, indexOf returns -1 and the dialog
    // opens with no item selected.
    val checkItem = when {
        "googleadwords_int".equals(channelKey) -> "Google"
        "Facebook Ads".equals(channelKey) -> "Facebook"
        "bytedanceglobal_int".equals(channelKey) -> "TicTok"
        else -> null
    }

    // Picking an item saves it at once without closing the dialog; the dismiss listener then
    // redraws the button label from the preference.
    AlertDialog.Builder(context)
        .setTitle("设置渠道(media_source)")
        .setSingleChoiceItems(choices, choices.indexOf(checkItem)){ dialogInterface, which ->
            saveMediaSourceChoice(dialogInterface, which)
        }
        .setOnDismissListener { dialog ->
            onMediaSourceDialogDismissed(context, dialog)
        }
        .show()

}

fun DebugActivity.saveMediaSourceChoice(dialogInterface: DialogInterface, which: Int) {
    // For example, which = 1 stores "Facebook Ads", and which = 3 stores null, which
    // updateMediaSourceText shows as the default.
    val choice = when(which) {
        0 -> "googleadwords_int"
        1 -> "Facebook Ads"
        2 -> "bytedanceglobal_int"
        else -> null
    }
    PrefUtils.putString(R.string.pref_test_media_source, choice)
}

fun DebugActivity.onMediaSourceDialogDismissed(context: DebugActivity, dialogInterface: DialogInterface) {
    // Calls updateMediaSourceText on the passed activity; initListener passes the same activity
    // that is also the receiver.
    context.updateMediaSourceText()
}

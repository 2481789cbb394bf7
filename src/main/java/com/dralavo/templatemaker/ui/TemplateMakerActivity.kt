/*
 * Opens a template editing session through the TemplateSessionManager service and, when a positive
 * session id comes back, starts a screen hosting TemplateMakerFragment for it. The id travels as
 * an Intent extra. init rejects a missing or non-positive id; otherwise
 * TemplateMakerViewModel.initSession decides whether the screen goes on. initView adds the
 * fragment once and finds it by tag after recreation. onDestroy closes the session unless the
 * activity is only being recreated.
 */
package com.dralavo.templatemaker.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.biz.base.BizBaseActivity
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.templatemaker.R
import com.dralavo.templatemaker.TemplateSessionManager
import com.dralavo.templatemaker.bean.TemplateSessionConfig
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tv.athena.core.axis.Axis

class TemplateMakerActivity : BizBaseActivity() {
    companion object {
        public const val KEY_SESSION_ID = "extra_session_id"

        @SuppressLint("CheckResult")
        @JvmStatic
        public fun start(context: Context, config: TemplateSessionConfig) {
            // If Axis.getService returns null, the safe calls skip the whole chain and nothing is
            // started or shown. The session opens on the io scheduler, and its result is handled
            // on the main thread.
            Axis.getService(TemplateSessionManager::class.java)
                ?.openSession(config)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe {
                    // Only a positive id opens the screen. For example, 7 launches it with extra
                    // 7, -4 shows the version toast, and 0 or any other value shows the generic
                    // error toast.
                    if (it != null && it > 0) {
                        val intent = Intent(context, TemplateMakerActivity::class.java)
                        intent.putExtra(KEY_SESSION_ID, it)
                        context.startActivity(intent)
                    } else if (it != null && it == -4) {
                        ToastUtil.showToast(R.string.orange_filter_version)
                    } else {
                        ToastUtil.showToast("error template config");
                    }
                }
        }
    }

    private lateinit var templateMakerFragment: TemplateMakerFragment
    private var sessionId: Int = 0

    override fun getLayoutId() = R.layout.activity_template_maker

    override fun init(): Boolean {
        sessionId = intent.getIntExtra(KEY_SESSION_ID, 0)
        if (sessionId <= 0) {
            return false;
        }
        val model = ViewModelProviders.of(this).get(TemplateMakerViewModel::class.java)
        return model.initSession(sessionId)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val fm = this.supportFragmentManager
        if (savedInstanceState == null) {
            templateMakerFragment = TemplateMakerFragment.newInstance()
            fm.beginTransaction()
                    .add(R.id.root_view, templateMakerFragment, "tm_fragment_tag")
                    .show(templateMakerFragment)
                    .commitAllowingStateLoss()
        } else {
            templateMakerFragment = fm.findFragmentByTag("tm_fragment_tag") as TemplateMakerFragment
        }
    }

    override fun onDestroy() {
        // Runs on every destroy that is not a configuration change, including a failed init where
        // sessionId is still 0.
        if (!isChangingConfigurations) {
            Axis.getService(TemplateSessionManager::class.java)?.closeSession(sessionId)
        }
        super.onDestroy()
    }
}

/*
 * Runs a sign-in screen that starts a third-party login and then exchanges the returned token for
 * an app login. A button click calls startThirdLogin, which hands a ThirdLoginRequest to
 * AccountManager. The third-party outcome comes back through loginListener and, on success, goes
 * to LoginViewModel.loginWithAccount. The view model publishes the final LoginResult as LiveData,
 * which handleLoginResult observes to show a toast and close the screen. loginListener is
 * registered in initListener and removed in onDestroy, and onActivityResult must forward to
 * AccountManager so the third-party flow can finish.
 */
package com.ai.fly.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.biz.base.BizBaseActivity
import com.dralavo.commonutil.util.DebugUtil
import com.dralavo.log.Logger
import com.dralavo.overseaaccount.AccountManager
import com.dralavo.overseaaccount.LoginListener
import com.dralavo.overseaaccount.entity.AccountLoginResult
import com.dralavo.webview.WebViewService
import kotlinx.android.synthetic.main.login_activity.*
import statistics.StatisticsManager
import thirdlogin.ThirdLoginRequest
import com.dralavo.commonutil.util.ToastUtil
import tv.athena.core.axis.Axis
import wuplogin.LoginResult

class LoginActivity : BizBaseActivity(), View.OnClickListener {

    /**
     * Set in initListener, which must run before any third-party result is handled, because
     * handleThirdLoginResult calls loginWithAccount through it.
     */
    private lateinit var loginViewModel: LoginViewModel

    /**
     * Kept in a field so the same instance can be passed to both addLoginListener and
     * removeLoginListener.
     */
    private val loginListener = LoginListener { request, result ->
        handleThirdLoginResult(this, request, result)
    }

    companion object {

        /**
         * Runs for every value the view model posts, and hides the loading view first in every
         * case.
         */
        private fun handleLoginResult(activity: LoginActivity, result: LoginResult?) {
            activity.hideLoadingView()

            // A null result, which the view model posts for any failure, shows the same failure
            // toast as a result whose success is false.
            result?.apply {
                if (result.success) {
                    ToastUtil.showSuccess(R.string.login_success_tips)
                    activity.finish()
                } else {
                    DebugUtil.showMessage("msg = ${result.message}")
                    ToastUtil.showError(R.string.login_failed_tips)
                }
            } ?: run {
                ToastUtil.showError(R.string.login_failed_tips)
            }

        }

        // Third-party login types: 5 = Facebook, 6 = Google; server platforms: 1 = Facebook, 2 = Google
        private fun handleThirdLoginResult(activity: LoginActivity, request: ThirdLoginRequest?, result: AccountLoginResult?) {
            // A null result counts as FAIL, so it takes the else branch.
            val resultCode = result?.resultCode ?: AccountLoginResult.ResultCode.FAIL
            when(resultCode) {
                // Only loginType 6 and 5 start the server login, and on success any other type
                // does nothing here. Google sends platform 2 with no openId, while Facebook sends
                // platform 1 with the openId from userInfo.
                AccountLoginResult.ResultCode.SUCCESS -> {
                    if (result?.loginType == 6) {
                        StatisticsManager.getInstance().onEvent("LoginThirdSuccess", "GOOGLE")
                        val idToken = result.token
                        val accountId = result.accountId
                        activity.showLoadingView()
                        activity.loginViewModel.loginWithAccount(2, idToken, accountId, null, result)
                    } else if (result?.loginType == 5) {
                        StatisticsManager.getInstance().onEvent("LoginThirdSuccess", "FACEBOOK")
                        val accessToken = result.token
                        val accountId = result.accountId
                        val openId = result.userInfo?.openId
                        activity.showLoadingView()
                        activity.loginViewModel.loginWithAccount(1, accessToken, accountId, openId, result)
                    }
                }
                AccountLoginResult.ResultCode.CANCEL -> {
                    activity.hideLoadingView()
                    ToastUtil.showError(R.string.login_third_auth_cancel)
                    // Any loginType other than 5, null included, is reported as GOOGLE.
                    StatisticsManager.getInstance().onEvent("LoginThirdCancel", if (result?.loginType == 5) "FACEBOOK" else "GOOGLE")
                }
                else -> {
                    activity.hideLoadingView()
                    ToastUtil.showError(R.string.login_third_auth_fail)
                    StatisticsManager.getInstance().onEvent("LoginThirdFailed", if (result?.loginType == 5) "FACEBOOK-${result?.errorMessage}" else "GOOGLE-${result?.errorMessage}")
                    Logger.error("Login", "login error: ${result?.errorMessage}")
                }
            }
        }

        @JvmStatic
        fun start(activity: Activity?, from: String?) {
            // activity may be null; the intent is still built, but the safe calls then skip the
            // start and the transition.
            val intent = Intent(activity, LoginActivity::class.java)
            // initData reads this extra back under the same key and reports it as LoginFrom, using
            // an empty string when it is absent.
            intent.putExtra("ext_from", from)
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.activity_anim_fade_in, R.anim.activity_anim_fade_out)
        }
    }


    override fun getLayoutId() = R.layout.login_activity

    override fun initData(savedInstanceState: Bundle?) {
        val from = intent.getStringExtra("ext_from")
        StatisticsManager.getInstance().onEvent("LoginFrom", from ?: "")
    }

    override fun initListener() {
        mBtnFacebookLayout.setOnClickListener(this)
        mBtnGoogleLayout.setOnClickListener(this)
        mBtnCloseIv.setOnClickListener(this)

        AccountManager.getInstance().addLoginListener(loginListener)

        // Scoped to this activity, so the view model and its pending result survive configuration
        // changes.
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        // Bound to this activity's lifecycle, so posted results reach handleLoginResult only while
        // the activity is at least started.
        loginViewModel.getLoginResult().observe(this, Observer { result ->
            handleLoginResult(this, result)
        })

        val privacy = getString(R.string.login_privacy_tips)
        val privacyClick = getString(R.string.login_privacy_tips1)
        val spannableString = SpannableString(privacy)
        // Finds the clickable phrase case-sensitively, and the span runs from its start to its
        // end, clamped to the text length. For example, a 10-char phrase at index 25 of a 40-char
        // text gives a span of 25 to 35.
        val firstStart = privacy.indexOf(privacyClick, 0, false)
        var firstEnd = firstStart + privacyClick.length
        if (firstEnd > privacy.length) firstEnd = privacy.length

        spannableString.setSpan(object : ClickableSpan() {
            // Recolors the link and removes the default underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#FF6C1D")
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                // If the service lookup returns null, the tap does nothing.
                Axis.getService(WebViewService::class.java)?.toPrivacyPolicy(this@LoginActivity, getString(R.string.privacy_url_login))
            }

        }, firstStart, firstEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        mLoginUserPrivacyTv.text = spannableString
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        mLoginUserPrivacyTv.movementMethod = LinkMovementMethod.getInstance()
        mLoginUserPrivacyTv.setHintTextColor(Color.TRANSPARENT)
    }

    fun requestThirdLogin(platform: Int) {
        val request = ThirdLoginRequest()
        request.loginType = platform
        request.requestId = hashCode()
        // The result is delivered later to loginListener, not returned here.
        AccountManager.getInstance().login(this, request)
    }

    fun startThirdLogin(platform: Int) {
        // Only types 5 and 6 start a login, and other values are ignored.
        when(platform) {
            5 -> { requestThirdLogin(platform)}
            6 -> { requestThirdLogin(platform)}
        }
    }


    override fun requestActivityFeature(): Int {
        return 192
    }

    override fun finish() {
        super.finish()
        // Uses the same fade pair as start, so opening and closing animate alike.
        overridePendingTransition(R.anim.activity_anim_fade_in, R.anim.activity_anim_fade_out)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets AccountManager finish the third-party sign-in, which then reports back through
        // loginListener.
        AccountManager.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        when(v) {
            mBtnFacebookLayout -> {
                startThirdLogin(5)
                StatisticsManager.getInstance().onEvent("LoginBtnClick", "FACEBOOK")
            }
            mBtnGoogleLayout -> {
                startThirdLogin(6)
                StatisticsManager.getInstance().onEvent("LoginBtnClick", "GOOGLE")
            }
            mBtnCloseIv -> {
                try {
                    onBackPressed()
                } catch (e: Exception) {

                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the listener added in initListener, so results no longer reach this activity
        // after it is destroyed.
        AccountManager.getInstance().removeLoginListener(loginListener)
    }
}

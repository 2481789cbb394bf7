/*
 * A bottom-sheet activity lets the user return either the avatar from a third-party login or an
 * image picked from the local album to the fragment that opened it. onCreate sets up the login
 * once per process, registers loginListener, and plays the slide-in animation. The Facebook button
 * starts login type 5. When the login succeeds, the listener downloads the user icon on a
 * background thread and returns it on the main thread as a LocalResource in the result intent,
 * then finishes. The album button opens ResourceSelector with REQ_CODE_SYSTEM_ALBUM; its result is
 * passed back unchanged before the animated exit. Results for other request codes go to
 * MediaLoginManager, and onDestroy unregisters the listener.
 */
package com.dralavo.mediaprocessing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.dralavo.commonutil.thread.ThreadUtils
import com.dralavo.overseaaccount.LoginListener
import com.dralavo.overseaaccount.config.LoginConfig
import com.dralavo.overseaaccount.entity.AccountLoginResult
import com.yy.bimodule.resourceselector.resource.CropOption
import com.yy.bimodule.resourceselector.resource.ResourceSelector
import com.yy.bimodule.resourceselector.resource.filter.FileTypeSelectableFilter
import com.yy.bimodule.resourceselector.resource.loader.LocalResource
import loading.LoadingView
import app.log2.LogFacade
import tv.athena.util.toast.ToastHelper
import java.io.File
import java.util.concurrent.ExecutionException

class ThirdpartyAndAlbumActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * hideLoadingView acts only when this has been set.
     */
    var loadingView: LoadingView? = null
    /**
     * A null result counts as FAIL, so it hides loading and shows the auth-failure toast. A
     * success fetches the avatar only for loginType 5; other types just hide loading.
     */
    private val loginListener = LoginListener { activity, result ->
        val code = result?.resultCode ?: AccountLoginResult.ResultCode.FAIL
        val loginType = result?.loginType
        when (code) {
            AccountLoginResult.ResultCode.SUCCESS -> {

                hideLoadingView()

                if (result != null) {
                    when (loginType) {
                        5 -> {
                            LogFacade.info("ThirdLoginInfoAndAlbumD", "loginResult.userIconUrl=${result.userIconUrl}")

                            fetchAvatarInBackground(result)
                        }
                    }
                }
            }
            AccountLoginResult.ResultCode.CANCEL -> {
                hideLoadingView()
            }
            else -> {

                hideLoadingView()
                ToastHelper.show(R.string.media_processing_login_third_auth_fail)
            }
        }
    }


    /**
     * Only type 5 starts a login; other values do nothing.
     */
    fun startThirdLogin(type: Int) {
        when (type) {
            5 -> {
                MediaLoginManager.getInstance().startLogin(this)
            }
        }
    }

    /**
     * loginStarted lives in the companion and is never reset, so the login config is built and
     * passed to MediaLoginManager at most once per process, even when this activity is opened
     * again.
     */
    fun requestLoginInfo() {
        if (!loginStarted) {
            loginStarted = true

            MediaLoginManager.getInstance()
                .login(LoginConfig.Builder.create().setSdkConfig(MediaLoginSdkConfig()).build())
        }

    }

    /**
     * It runs in the background because downloadAvatar blocks on the Glide future until the file
     * is ready.
     */
    fun fetchAvatarInBackground(result: AccountLoginResult){
        ThreadUtils.runInBackground {
            downloadAvatar(this, result)
        }
    }

    fun hideLoadingView() {
        if (loadingView != null) {
            loadingView!!.hide()
        }
    }

    fun initListener() {
        MediaLoginManager.getInstance().addLoginListener(loginListener)
        findViewById<RelativeLayout>(R.id.mRootView).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.mBtnFacebookLayout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.mBtnLocalLayout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.mBtnCancelLayout).setOnClickListener(this)
    }

    /**
     * An album result is copied to this activity's own result and followed by the animated exit.
     * Every other request code is handed to MediaLoginManager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_CODE_SYSTEM_ALBUM) {
            setResult(resultCode, data)
            onBackPressed()
        } else {
            MediaLoginManager.getInstance().handleActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * super is not called, so the activity stays open until the 250 ms slide-out ends. finish and
     * the empty transition then run in onAnimationEnd.
     */
    override fun onBackPressed() {

        val alphaOut = AnimationUtils.loadAnimation(this, R.anim.media_processing_alpha_out)
        alphaOut.setDuration(250)
        findViewById<View>(R.id.maskBgView).startAnimation(alphaOut)
        val slideOut = AnimationUtils.loadAnimation(this, R.anim.media_processing_slide_out_to_bottom)
        slideOut.setDuration(250)
        slideOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                findViewById<RelativeLayout>(R.id.mRootView).setVisibility(View.GONE)
                this@ThirdpartyAndAlbumActivity.finish()
                overridePendingTransition(R.anim.media_processing_anim_null, R.anim.media_processing_anim_null)
            }

            override fun onAnimationStart(p0: Animation?) {
            }

        })

        findViewById<RelativeLayout>(R.id.contentLayout).startAnimation(slideOut)


    }

    /**
     * Views are matched by identity against fresh findViewById lookups. A tap on the root view
     * closes the sheet like the cancel button.
     */
    override fun onClick(view: View?) {
        if (view == findViewById<RelativeLayout>(R.id.mBtnFacebookLayout)) {
            startThirdLogin(5)
        } else if (view == findViewById<RelativeLayout>(R.id.mBtnLocalLayout)) {
            openAlbum(this, 0, REQ_CODE_SYSTEM_ALBUM, false)
        } else if (view == findViewById<RelativeLayout>(R.id.mBtnCancelLayout) || view == findViewById<RelativeLayout>(R.id.mRootView)) {
            onBackPressed()
        }
    }

    /**
     * Opens the selector in single-select mode with a minimum of 1, a maximum of 9, nothing
     * preselected and no crop options.
     */
    fun openAlbum(activity: Activity, selectMode: Int, requestCode: Int, isTemplateNeedSingle: Boolean) {
        startAlbumSelector(activity, selectMode, requestCode, isTemplateNeedSingle, false, 1, 9, ArrayList(), null)
    }

    fun startAlbumSelector(activity: Activity, selectMode: Int, requestCode: Int, isTemplateNeedSingle: Boolean,
                           multiSelect: Boolean, minCount: Int, maxCount: Int,
                           selectedPaths: ArrayList<String>, cropOptionList: ArrayList<CropOption>?) {

        // Preselected file paths are wrapped as LocalResource objects with only the path set.
        val selectedLocalResourceList = ArrayList<LocalResource>()
        var selectResource: LocalResource
        for (selectedPath in selectedPaths) {
            selectResource = LocalResource()
            selectResource.path = selectedPath
            selectedLocalResourceList.add(selectResource)
        }
        ResourceSelector.with(activity)
            .setSelectedResources(selectedLocalResourceList)
            .setTabPosition(1)
            .setTemplateNeedSingle(isTemplateNeedSingle)
            .setMultiSelect(multiSelect)
            .setMaxCount(maxCount)
            .setMinCount(minCount)
            .setSelectableFilter(
                if (selectMode and 4 != 0) {
                    // A selectMode with bit 4 set turns off the filter. openAlbum passes 0, and 0
                    // and 4 is 0, so the gif/bmp filter is used.
                    null
                } else {
                    FileTypeSelectableFilter(2, "gif", "bmp")
                }
            )
            .setCropOptions(cropOptionList)
            .setRequestCode(requestCode).start()
    }

    /**
     * The login setup runs before the listener is registered and the views are wired, and the
     * enter animation runs last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.media_processsing_login_fetch_info_activity)
        requestLoginInfo()
        initListener()
        playEnterAnimation()
    }

    /**
     * The listener captures this activity, so removing it stops login callbacks from reaching a
     * destroyed instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        MediaLoginManager.getInstance().removeLoginListener(loginListener)
    }

    fun playEnterAnimation() {
        val alphaIn = AnimationUtils.loadAnimation(this, R.anim.media_processing_alpha_in)
        alphaIn.setDuration(250)
        findViewById<View>(R.id.maskBgView).startAnimation(alphaIn)
        val slideIn = AnimationUtils.loadAnimation(this, R.anim.media_processing_slide_in_from_bottom)
        slideIn.setDuration(250)
        findViewById<RelativeLayout>(R.id.contentLayout).startAnimation(slideIn)
    }

    companion object {
        /**
         * Separates album results from login results in onActivityResult.
         */
        private val REQ_CODE_SYSTEM_ALBUM = 7451

        private var loginStarted = false

        @JvmStatic
        fun start(fragment: Fragment?, requestCode: Int) {
            // A null fragment throws here. The null-animation pair replaces the window transition
            // so that playEnterAnimation supplies the visual entry.
            val intent = Intent(fragment!!.activity, ThirdpartyAndAlbumActivity::class.java)

            fragment.startActivityForResult(intent, requestCode)
            fragment.activity?.overridePendingTransition(R.anim.activity_anim_null, R.anim.activity_anim_null)
        }

        /**
         * It runs on a background thread: downloadOnly(200, 200) returns a future, and get blocks
         * until the file exists or fails. Any exception is only printed, so no result is set and
         * the activity stays open.
         */
        fun downloadAvatar(activity: ThirdpartyAndAlbumActivity, loginResult: AccountLoginResult) {
            try {
                val futureFile = Glide.with(activity.applicationContext)
                    .load(loginResult.userIconUrl)
                    .downloadOnly(200, 200)
                val file = futureFile.get()
                if (file != null && file.exists()) {
                    // setResult and finish are posted to the main thread instead of being called
                    // from this background thread.
                    ThreadUtils.getMainHandler().post(Runnable { returnThirdAvatar(file, activity, loginResult) })
                }
            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * The activity closes with finish directly, without the exit animation used by
         * onBackPressed.
         */
        fun returnThirdAvatar(file: File, activity: ThirdpartyAndAlbumActivity, loginResult: AccountLoginResult) {

            //将下载得到的第三方图片 返回给上层使用
            val selectedLocalResourceList = ArrayList<LocalResource>()
            val localResourceData = LocalResource.createImageTypeLocalResource(file)
            selectedLocalResourceList.add(localResourceData)
            val resultCode = Activity.RESULT_OK


            val intent = Intent()
            // select_result carries a list of one LocalResource, and use_third_avatar tells the
            // caller the image is the login avatar.
            intent.putExtra("select_result", selectedLocalResourceList)
            intent.putExtra("use_third_avatar", true)
            activity.setResult(resultCode, intent)

            val cacheHelper = MediaLoginManager.getInstance()
            // The login type is saved only on this path, after a successful avatar download.
            cacheHelper.saveLoginType(loginResult.loginType)

            activity.finish()

        }
    }
}

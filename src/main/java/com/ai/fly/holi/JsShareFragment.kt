/*
 * Shows a share panel that sends a title and URL, parsed from a JSON argument, to WhatsApp,
 * Facebook, Instagram, Messenger or a generic share, and reports start and completion to a
 * JsShareListener. Each onResume re-checks which apps are installed, enables or disables their
 * icons and starts or stops the WhatsApp animation, so the view must exist by then. A click on any
 * target except WhatsApp reports the start and posts a runnable that writes true into the view
 * model after 3 seconds. For WhatsApp, the ShareService callback writes that value instead.
 * onCreate observes every write and forwards it as onShareCompleted, tagged with the latest
 * shareType.
 */
package com.ai.fly.holi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.R
import com.ai.fly.base.bean.WhatsAppShareListener
import com.ai.fly.base.service.ShareService
import com.ai.fly.share.FaceBookShareUtils
import com.ai.fly.share.ShareUtils
import com.dralavo.commonutil.util.PackageUtil
import com.dralavo.commonutil.util.ToastUtil
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import tv.athena.core.axis.Axis
import tv.athena.util.GsonUtil
import network.NetworkChecker

/**
 * WhatsApp/Instagram/FaceBook/Messenger分享
 */
class JsShareFragment : Fragment(), View.OnClickListener,
    WhatsAppShareListener {
    /**
     * Created on first access, which happens in onCreate when the share result is observed.
     */
    private val viewModel: JsShareViewModel by lazy {
        ViewModelProviders.of(this).get(JsShareViewModel::class.java)
    }

    /**
     * Raw JSON from the SHARE_PARAMS argument, kept only so onCreate can parse it into shareParam.
     */
    private var shareParams: String? = null
    /**
     * Set by the host through setListener; while it is null, start and completion events are
     * dropped.
     */
    private var listener: JsShareListener? = null
    /**
     * Stays null when the argument is missing. Every share method then only sets shareType and,
     * except for WhatsApp, still reports the start and the delayed completion.
     */
    private var shareParam: JsShareParam? = null

    /**
     * Assigned in onActivityCreated and released in onDestroy, so it may be used only between
     * these two callbacks.
     */
    private lateinit var faceBookShareUtils: FaceBookShareUtils

    /**
     * Created for each new view in onViewCreated and used only to decode the WhatsApp animation.
     */
    private var svgaParser: SVGAParser? = null
    /**
     * Cache of the decoded animation; once set, later resumes build a drawable from it instead of
     * decoding the asset again.
     */
    private var svgaVideoEntity: SVGAVideoEntity? = null

    /**
     * All four flags start true and are overwritten in onResume; onClick reads them to choose
     * between a toast and a share.
     */
    private var facebookInstalled: Boolean = true
    private var instagramInstalled: Boolean = true
    private var whatsappInstalled: Boolean = true
    private var messengerInstalled: Boolean = true

    /**
     * Tag of the last chosen target ("WA", "FB", "INS", "MSG" or "Other"), empty until the first
     * click. It is read only when a completion is delivered, so a newer click changes which type a
     * pending completion reports.
     */
    private var shareType = ""

    companion object {
        /**
         * Puts the JSON in the arguments bundle so onCreate can read it back, also when the
         * framework recreates the fragment.
         */
        fun newInstance(shareParams: String): JsShareFragment {
            return JsShareFragment().also {
                val args = Bundle()
                args.putString("SHARE_PARAMS", shareParams)
                it.arguments = args
            }
        }
    }

    /**
     * Not kept in the arguments, so any new instance needs its listener set again.
     */
    fun setListener(listener: JsShareListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps this instance, with its listener and cached animation, across configuration
        // changes of the host activity.
        retainInstance = true

        shareParams = arguments?.getString("SHARE_PARAMS")
        if (shareParams != null) {
            // JSON keys url and title fill the matching fields of JsShareParam.
            shareParam = GsonUtil.fromJson(shareParams!!, JsShareParam::class.java)
        }

        // Runs for each value posted, whether from the delayed runnable or the WhatsApp callback;
        // _should is ignored and only shareType is passed on.
        viewModel.shareResult.observe(this) { _should ->
            listener?.onShareCompleted(shareType)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_js_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must exist before onResume, because checkWhatsAppInstalled may decode the animation with
        // it.
        svgaParser = SVGAParser(view.context)

        requireView().findViewById<FrameLayout>(R.id.whatsappView).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.facebookView).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.instagramView).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.messengerView).setOnClickListener(this)
        // moreView is the only button onClick lets through without a network connection.
        requireView().findViewById<FrameLayout>(R.id.moreView).setOnClickListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Built from the host activity; onDestroy releases it.
        faceBookShareUtils = FaceBookShareUtils(activity)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so an app installed or removed while the user was away updates its
        // button on return.
        checkFacebookInstalled()
        checkInstagramInstalled()
        checkWhatsAppInstalled()
        checkMessengerInstalled()

        // 监听WhatsApp分享结果
        Axis.getService(ShareService::class.java)?.registerWhatsAppShareListener(this)

        // 取消待执行的分享完成通知
        requireView().findViewById<ConstraintLayout>(R.id.rootShareCl).removeCallbacks(dismissRunnable)
    }

    /**
     * Unregisters the listener that onResume registers; it stays registered while paused, so a
     * WhatsApp result that arrives in the background still reaches the view model.
     */
    override fun onDestroy() {
        super.onDestroy()

        Axis.getService(ShareService::class.java)?.unRegisterWhatsAppShareListener(this)

        faceBookShareUtils.release()
    }

    override fun onDestroyView() {
        // Cancels a pending completion so it cannot fire after the view is gone, then stops the
        // animation while the view still exists.
        requireView().findViewById<ConstraintLayout>(R.id.rootShareCl).removeCallbacks(dismissRunnable)

        stopWhatsAppAnimation()

        super.onDestroyView()
    }

    private fun checkFacebookInstalled() {
        // Only the icon is disabled; its FrameLayout stays clickable, so onClick can still show
        // the not-installed toast.
        facebookInstalled = PackageUtil.isAppInstalled("com.facebook.katana", 0)
        requireView().findViewById<ImageView>(R.id.facebookIv).isEnabled = facebookInstalled
    }

    private fun checkInstagramInstalled() {
        instagramInstalled = PackageUtil.isAppInstalled("com.instagram.android", 0)
        requireView().findViewById<ImageView>(R.id.instagramIv).isEnabled = instagramInstalled
    }

    private fun checkWhatsAppInstalled() {
        whatsappInstalled = PackageUtil.isAppInstalled("com.whatsapp", 0)
        requireView().findViewById<ImageView>(R.id.whatsappIv).isEnabled = whatsappInstalled

        // When WhatsApp is installed, the animated SVGA view replaces the static icon. When it is
        // not, the icon, disabled just above, comes back and any running animation stops.
        if (whatsappInstalled) {
            requireView().findViewById<ImageView>(R.id.whatsappIv).visibility = View.GONE
            requireView().findViewById<SVGAImageView>(R.id.whatsappSv).visibility = View.VISIBLE
            playWhatsAppAnimation()
        } else {
            requireView().findViewById<ImageView>(R.id.whatsappIv).visibility = View.VISIBLE
            requireView().findViewById<SVGAImageView>(R.id.whatsappSv).visibility = View.GONE
            stopWhatsAppAnimation()
        }
    }

    private fun checkMessengerInstalled() {
        messengerInstalled = PackageUtil.isAppInstalled("com.facebook.orca", 0)
        requireView().findViewById<ImageView>(R.id.messengerIv).isEnabled = messengerInstalled
    }

    override fun onClick(v: View?) {

        // A type of -1 blocks every target except moreView with a toast.
        val netType: Int = NetworkChecker.networkType()
        if ((-1 == netType) && (v?.id != R.id.moreView)) {
            ToastUtil.showToast(R.string.net_null)
            return
        }
        // Each app target rechecks the flag set in onResume and shows a toast instead of sharing
        // when the app is missing; moreView has no such check.
        when (v?.id) {
            R.id.whatsappView -> {
                if (!whatsappInstalled) {
                    ToastUtil.showToastText(getString(R.string.str_whatsapp_is_not_installed))
                    return
                }
                shareToWhatsApp()
            }
            R.id.facebookView -> {
                if (!facebookInstalled) {
                    ToastUtil.showToastText(getString(R.string.str_facebook_is_not_installed))
                    return
                }
                shareToFacebook()
            }
            R.id.instagramView -> {
                if (!instagramInstalled) {
                    ToastUtil.showToastText(getString(R.string.str_instagram_is_not_installed))
                    return
                }
                shareToInstagram()
            }
            R.id.messengerView -> {
                if (!messengerInstalled) {
                    ToastUtil.showToastText(getString(R.string.str_messenger_is_not_installed))
                    return
                }
                shareToMessenger()
            }
            R.id.moreView -> {
                shareToOther()
            }
        }
    }

    private fun shareToWhatsApp() {
        shareType = "WA"

        // WhatsApp分享结果由回调通知，不需要延时通知
        requireView().findViewById<ConstraintLayout>(R.id.rootShareCl).removeCallbacks(dismissRunnable)

        shareParam?.let {
            // Joins title and URL with one space. A null field prints as null through the string
            // template, e.g. title "Hi" with url null gives "Hi null".
            ShareUtils.shareTextToWhatsApp(activity, "${it.title} ${it.url}")
        }
    }

    private fun shareToFacebook() {
        shareType = "FB"

        notifyShareStarted()

        shareParam?.let {
            // Unlike the other targets, title and url go to the Facebook helper as separate
            // arguments, with null as the third.
            faceBookShareUtils.shareLink(it.title, it.url, null)
        }
    }

    private fun shareToInstagram() {
        shareType = "INS"

        notifyShareStarted()

        shareParam?.let {
            ShareUtils.shareTextToInstagram(activity, "${it.title} ${it.url}")
        }
    }

    private fun shareToMessenger() {
        shareType = "MSG"

        notifyShareStarted()

        shareParam?.let {
            ShareUtils.shareTextToMessenger(activity, "${it.title} ${it.url}")
        }
    }

    private fun shareToOther() {
        shareType = "Other"

        notifyShareStarted()

        shareParam?.let {
            ShareUtils.shareTextToOthers(activity, "${it.title} ${it.url}")
        }
    }

    /**
     * One shared instance, so the removeCallbacks calls in shareToWhatsApp, onResume and
     * onDestroyView cancel whatever notifyShareStarted posted.
     */
    private val dismissRunnable = Runnable { viewModel.postShareResult(true) }

    /**
     * Two clicks within 3 seconds post the runnable twice, so onShareCompleted can fire twice,
     * both times with the latest shareType.
     */
    private fun notifyShareStarted() {
        listener?.onShareStarted(shareType)

        // 3秒后通知分享完成
        requireView().findViewById<ConstraintLayout>(R.id.rootShareCl).postDelayed(dismissRunnable, 3000)
    }

    /**
     * The parameter shadows the field; only a "WA" result completes a share here, and other types
     * are ignored.
     */
    override fun onShareSuccess(code: Int, shareType: String) {
        when (shareType) {
            "WA" -> {
                viewModel.postShareResult(true)
            }
        }
    }

    override fun onShareFail(code: Int, shareType: String) {

    }

    private fun playWhatsAppAnimation() {
        // The first call decodes the asset asynchronously and caches it. Later calls wrap the
        // cached entity in a new drawable and start it at once.
        if (svgaVideoEntity == null) {
            svgaParser?.decodeFromAssets("share_whatsapp.svga", object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    svgaVideoEntity = videoItem

                    val drawable = SVGADrawable(svgaVideoEntity!!)
                    // A parse that finishes after the view is gone only caches the animation.
                    view?.findViewById<SVGAImageView>(R.id.whatsappSv)?.setImageDrawable(drawable)

                    view?.findViewById<SVGAImageView>(R.id.whatsappSv)?.startAnimation()
                }

                override fun onError() {
                }
            })
        } else {
            // This branch runs synchronously from checkWhatsAppInstalled, while the view exists,
            // so requireView is used.
            val drawable = SVGADrawable(svgaVideoEntity!!)
            requireView().findViewById<SVGAImageView>(R.id.whatsappSv).setImageDrawable(drawable)

            requireView().findViewById<SVGAImageView>(R.id.whatsappSv).startAnimation()
        }
    }

    private fun stopWhatsAppAnimation() {
        // Called when WhatsApp is absent and from onDestroyView; needs the view to exist.
        requireView().findViewById<SVGAImageView>(R.id.whatsappSv).stopAnimation(true)
    }

    /**
     * Does nothing while detached; commitAllowingStateLoss lets the removal go through even after
     * the host has saved its state.
     */
    fun dismiss() {
        if (isAdded) {
            try {
                fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            } catch (e: Exception) {

            }
        }
    }

    /**
     * onShareStarted is not called for WhatsApp. onShareCompleted comes from the 3-second timer or
     * from the WhatsApp callback and carries the current shareType.
     */
    interface JsShareListener {
        fun onShareStarted(type: String)

        fun onShareCompleted(type: String)
    }
}

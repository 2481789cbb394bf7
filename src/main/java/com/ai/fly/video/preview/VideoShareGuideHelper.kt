/*
 * Runs a looping SVGA share-button animation across preview pages. bindShareView is called for
 * each selected moment. When the moment changes, it resets the old button and stores the moment in
 * a shared view model. It then shows a cached drawable, or decodes the drawable once from assets.
 * The animation plays only for moments not yet shared. A tap stops it, adds the moment to an
 * in-memory set and forwards the click.
 */
package com.ai.fly.video.preview

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.video.R
import com.ai.fly.video.preview.guide.GuideAnimation.DrawableCallback
import com.ai.fly.video.share.VideoShareBottomViewModel
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.log.GourdLog
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

class VideoShareGuideHelper(activity: FragmentActivity) {

    /**
     * Scoped to the activity, so other components of the same activity see the moment written
     * here.
     */
    private var viewModel: VideoShareBottomViewModel = ViewModelProviders.of(activity).get(VideoShareBottomViewModel::class.java)

    private val svgaFileName = "video_whatsapp_share.svga"
    private var svgaParser: SVGAParser? = SVGAParser(activity)
    /**
     * Decoded once, then reused for every later bind.
     */
    private var drawable: SVGADrawable? = null


    // 分享按钮
    private var shareIv: SVGAImageView? = null
    private var clickListener: View.OnClickListener? = null
    /**
     * Ids of moments tapped while this helper lives; their animation is not restarted.
     */
    private val sharedMomentIds = HashSet<Long>()

    fun setClickListener(listener: View.OnClickListener) {
        this.clickListener = listener
    }

    fun bindShareView(shareIv: SVGAImageView?, currentMoment: MomentWrap?, enterFrom: String) {
        val selectedMomentId = currentMoment?.lMomId
        val oldMomentId = viewModel.moment?.lMomId
        // A moment id that differs from the view model's previous one marks a page change. The old
        // view's width goes back to 44dp, and the new view shows the static image.
        if (selectedMomentId != oldMomentId) {
            shareIv?.stopAnimation()
            this.shareIv?.clearAnimation()
            val params = this.shareIv?.layoutParams
            params?.width = DensityUtil.dpToPx(44f)
            this.shareIv?.layoutParams = params
            shareIv?.setImageResource(R.drawable.video_flow_abtest_whatsapp)
        }
        this.shareIv = shareIv
        viewModel.moment = currentMoment
        if (shareIv != null) {
            shareIv.loops = -1
            // Captured before decoding so these layout params are set again once the drawable
            // arrives.
            val params = shareIv.layoutParams
            val drawableLocal = drawable
            if (drawableLocal != null) {
                shareIv.setImageDrawable(drawableLocal)
                startShareAnimation(shareIv, currentMoment)
            } else {
                loadSvga(shareIv, svgaFileName, object : DrawableCallback {
                    override fun onLoaded(loadedDrawable: Drawable) {
                        this@VideoShareGuideHelper.drawable = loadedDrawable as SVGADrawable
                        shareIv.setImageDrawable(loadedDrawable)
                        startShareAnimation(shareIv, currentMoment)
                        shareIv.layoutParams = params
                    }
                })
            }
        }
        shareIv?.setOnClickListener {
            // A tap stops the animation and records the moment, so startShareAnimation will not
            // restart it.
            if (shareIv.isAnimating) {
                shareIv.stopAnimation()
            }
            if (currentMoment != null) {
                GourdLog.info("whs add mSharedMomentIdSet.hashCode:" + sharedMomentIds.hashCode())
                sharedMomentIds.add(currentMoment.lMomId)
            }
            clickListener?.onClick(shareIv)
        }
    }

    private fun startShareAnimation(shareIv: SVGAImageView?, currentMoment: MomentWrap?) {
        GourdLog.info("whs startAnimation 11 shareIv.hashCode:" + shareIv.hashCode())
        // A null moment gives a null id, which is never in the set, so the animation starts.
        if (currentMoment?.lMomId !in sharedMomentIds) {
            GourdLog.info("whs startAnimation 22 shareIv.hashCode:" + shareIv.hashCode())
            shareIv?.startAnimation()
        } else {
            shareIv?.stopAnimation()
        }
    }

    private fun loadSvga(iv: SVGAImageView?, assetsName: String, action: DrawableCallback?) {
        if (iv == null || TextUtils.isEmpty(assetsName)) {
            return
        }
        // The decoded drawable arrives through SvgaCompleteListener.
        svgaParser!!.decodeFromAssets(assetsName, SvgaCompleteListener(iv, action))
    }

    fun stopShareAnimation() {
        shareIv?.stopAnimation()
    }

    private class SvgaCompleteListener(iv: SVGAImageView?, action: DrawableCallback?) : SVGAParser.ParseCompletion {
        private val iv: SVGAImageView?
        private val action: DrawableCallback?

        init {
            this.iv = iv
            this.action = action
        }

        override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
            val d = SVGADrawable(svgaVideoEntity)
            // A null view drops the drawable without a callback, and loadSvga already rejects null
            // views.
            if (iv == null) return
            action?.onLoaded(d)
        }

        override fun onError() {}
    }


}

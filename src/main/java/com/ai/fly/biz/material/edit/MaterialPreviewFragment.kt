/*
 * Shows a material preview either as a still or animated image, or as a video played through a
 * PerformerHelper over a cover image. The companion factories put the arguments in a Bundle, and
 * onCreate reads them back. initView then picks image or video mode, and it creates the player
 * only when some video source exists. In video mode, a one-shot layout listener waits until the
 * player view has a size, adds a cover and the player's texture, and starts playback half a second
 * later. Lifecycle callbacks and the PlaybackControl methods pause, resume and release that same
 * player, using safe calls so a fragment without a player does nothing.
 */
package com.ai.fly.biz.material.edit

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.video.PreviewVideoHelper
import com.ai.fly.R
import com.ai.fly.biz.base.BizBaseFragment
import com.ai.fly.biz.material.view.MaterialPreviewPlayerView
import com.ai.fly.video.ValueMatcher
import com.bi.basesdk.pojo.PreviewVideos
import com.bi.basesdk.util.UrlStringUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.vod.performer.PerformerHelper
import com.dralavo.vod.ui.StandardVodView
import com.yy.bi.videoeditor.interfaces.PlaybackControl
import com.yy.transvod.player.PlayerOptions
import vodplayer.PlayerOptionsBuilder
import vodplayer.TypeProvider
import imagesize.ImageSizeUtils
import java.io.File
import java.io.Serializable
import java.util.Locale

/**
 * Implements PlaybackControl so a host can start or pause the preview; both calls act on the same
 * player that the lifecycle callbacks drive.
 */
class MaterialPreviewFragment : BizBaseFragment(), PlaybackControl {

    /**
     * Direct video address from the arguments; when it is empty, previewVideos is the only video
     * source (see isVideoMissing).
     */
    private var videoUrl: String? = null
    /**
     * Cover or image address; loadImagePreview prefers it over videoUrl, and createCoverView
     * builds the cover from it.
     */
    private var previewUrl: String? = null
    /**
     * A null option means video mode without stretching the player, and in createCoverView it
     * takes the fitted-size branch.
     */
    private var option: Option? = null
    private var previewVideos: PreviewVideos? = null
    /**
     * Created only in video mode when a source exists; stays null otherwise.
     */
    private var player: PerformerHelper? = null

    override fun getRootLayoutId(): Int {
        return R.layout.material_previwer_fragment
    }

    override fun initListener() {
        super.initListener()
        object : MaterialEditResultBaseFragment.ShareCallback {
        }
        // bindView is skipped while player is still null, and setViewAction then receives null.
        requireView().findViewById<MaterialPreviewPlayerView>(R.id.videoPlayer).let {
            player?.bindView(it)
            it.setViewAction(player)
            // Waits for a layout pass so the cover can be sized from the player view's measured
            // width and height.
            it.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removing the listener right away means the cover and player texture are
                    // attached once, not on every later layout.
                    view?.findViewById<MaterialPreviewPlayerView>(R.id.videoPlayer)?.let { playerView ->
                        playerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // Falls back to re-reading the argument when the field is empty, storing
                        // the result back into videoUrl.
                        var url = if (!TextUtils.isEmpty(videoUrl)) {
                            videoUrl
                        } else {
                            arguments?.getString(KEY_VIDEO_URL).also { videoUrl = it }
                        }
                        attachPreviewCover(playerView, url, previewUrl)
                    }
                }
            })
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Image-only mode never creates a player, so the lifecycle and playback calls have nothing
        // to act on.
        if (option?.justForImagePreview == true) {
            requireView().findViewById<ImageView>(R.id.imageView).visibility = View.VISIBLE
            requireView().findViewById<MaterialPreviewPlayerView>(R.id.videoPlayer).visibility = View.GONE

            loadImagePreview(videoUrl, previewUrl)
        } else {
            requireView().findViewById<ImageView>(R.id.imageView).visibility = View.GONE

            val playerView = requireView().findViewById<MaterialPreviewPlayerView>(R.id.videoPlayer).also {
                it.visibility = View.VISIBLE
            }
            // With an empty videoUrl but previewVideos holding only an h265 address, the video is
            // not missing and a player is still created.
            if (!isVideoMissing()) {
                player = PerformerHelper(activity, createPlayerOptions(), ConstantTypeProvider()).also { it.prepare() }
            }
            option?.let {
                // Outside the result page the player fills its parent; clearing dimensionRatio
                // drops any aspect constraint from the layout.
                if (!it.isResultPage) {
                    playerView.let {
                        val params = it.layoutParams as ConstraintLayout.LayoutParams
                        params.width = ConstraintLayout.LayoutParams.MATCH_PARENT
                        params.height = ConstraintLayout.LayoutParams.MATCH_PARENT
                        params.dimensionRatio = null
                        it.layoutParams = params
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments of the wrong type for option or previewVideos become null through the safe
        // cast instead of throwing.
        arguments?.let { bundle ->
            videoUrl = bundle.getString(KEY_VIDEO_URL)
            previewUrl = bundle.getString(KEY_PREVIEW_URL)
            option = bundle.getSerializable(KEY_OPTION) as? Option
            previewVideos = bundle.getSerializable(KEY_PREVIEW_VIDEOS) as? PreviewVideos
        }
    }

    private fun playPreview(previewUrl: String?) {
        // When not resumed, only the url is stored on the player and no playback starts here;
        // onResume later calls play.
        if (isResumed) {
            // The callback lets the view reach PlayerCallback, which retries through findAndPlay
            // with this source url.
            requireView().findViewById<MaterialPreviewPlayerView>(R.id.videoPlayer).setVideoPlayerViewCallBack(PlayerCallback(this, previewUrl))
            PreviewVideoHelper.playFirstAvailable(player, previewUrl, "", previewVideos)
        } else {
            player?.url = previewUrl
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player created in initView; onPause and onResume act on the same instance.
        player?.release()
    }

    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    override fun onResume() {
        super.onResume()
        player?.play()
    }

    /**
     * Any exception thrown by the player is caught and ignored, so the caller never sees a failure
     * from this call.
     */
    override fun startPlayback() {
        try {
            player?.play()
        } catch (e: Exception) {
        }
    }

    override fun pausePlayback() {
        try {
            player?.pause()
        } catch (e: Exception) {
        }
    }

    /**
     * Hands PerformerHelper the same fixed type for every player this fragment creates.
     */
    private class ConstantTypeProvider : TypeProvider {
        override fun getFixedType(): Int {
            return 1
        }
    }

    /**
     * Returns null only when the shared cache folder is missing and the fallback folder in the app
     * cache cannot be created; if the app cache path is unknown, it still builds options.
     */
    private fun createPlayerOptions(): PlayerOptions? {
        var cacheDir = AppCacheFileUtil.getCacheDir(".vflyVideo")
        if (cacheDir == null || !cacheDir.exists()) {
            // Fall back to a video cache folder inside the app's cache directory
            val appCachePath = RuntimeContext.getContext()?.cacheDir?.absolutePath
            if (appCachePath != null) {
                cacheDir = File("${RuntimeContext.getContext()?.cacheDir?.absolutePath}${File.separator}.vflyVideo")
                if (!cacheDir.exists()) {
                    if (!cacheDir.mkdirs()) return null
                }
            }
        }
        val playerOptions = PlayerOptionsBuilder().build()
        return playerOptions
    }

    private fun createCoverView(path: String?): ImageView {
        val imageView = ImageView(activity)
        var videoPlayerView = requireView().findViewById<MaterialPreviewPlayerView>(R.id.videoPlayer)
        // A null option takes the else branch, so the cover is then fitted to the image size.
        if (option != null && option?.isResultPage == false) {
            imageView.layoutParams = RelativeLayout.LayoutParams(videoPlayerView.width, videoPlayerView.height)
        } else {
            // The image size is read from the path; a result with fewer than two values leaves the
            // cover at the player view's full size.
            val pathSize = UrlStringUtils.getImageSize(path)
            var fitSize: IntArray? = null
            if (pathSize != null && pathSize.size >= 2) {
                fitSize = ImageSizeUtils.fitSize(pathSize!![0], pathSize!![1], videoPlayerView.width, videoPlayerView.height)
            }
            val layoutParam = RelativeLayout.LayoutParams(videoPlayerView.width, videoPlayerView.height)
            if (fitSize != null && fitSize.size >= 2) {
                layoutParam.width = fitSize!![0]
                layoutParam.height = fitSize!![1]
            }
            // Centering keeps a fitted cover that is smaller than the player in the middle of it.
            layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT)
            imageView.layoutParams = layoutParam
        }
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // An empty path gives a plain black cover with no image request.
        if (TextUtils.isEmpty(path)) {
            imageView.setBackgroundColor(Color.BLACK)
        } else if (path?.lowercase(Locale.US)?.endsWith(".webp") == true) {
            // CenterInside is registered both for static frames and for animated WebP drawables,
            // so either kind is scaled the same way.
            val transformation = CenterInside()
            Glide.with(this)
                .load(path)
                .optionalTransform(transformation)
                .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(transformation))
                .into(imageView)
        } else {
            Glide.with(this)
                .load(path)
                .placeholder(R.drawable.app_bg_default_cover)
                .fitCenter()
                .into(imageView)
        }
        return imageView
    }

    private fun attachPreviewCover(videoPlayerView: StandardVodView, path: String?, imagePreviewPath: String?) {
        // Stops here if the fragment is no longer added, so no cover, texture or delayed playback
        // is set up.
        if (!isAdded) return
        videoPlayerView.addCoverView(createCoverView(imagePreviewPath))
        // -1 is MATCH_PARENT for both sides, so the player's texture fills the texture parent.
        val layoutParams = RelativeLayout.LayoutParams(-1, -1)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        player?.addToParent(videoPlayerView.textureParent, layoutParams)
        // Playback starts 500 ms after the cover and texture are added; if the fragment is no
        // longer resumed by then, playPreview only stores the url.
        videoPlayerView.postDelayed(Runnable {
            playPreview(path)
        }, 500)
    }

    /**
     * width and height are used as pixels, while the padding is given in dp and converted; only
     * horizontal padding is set.
     */
    fun updatePlayerSize(width: Int, height: Int, horizontalPaddingInDp: Int) {
        val videoPlayer = requireView().findViewById<MaterialPreviewPlayerView>(R.id.videoPlayer)
        videoPlayer.layoutParams.width = width
        videoPlayer.layoutParams.height = height
        val dpX = DensityUtil.dp2px(horizontalPaddingInDp)
        videoPlayer.setPadding(dpX, 0, dpX, 0)
    }

    private fun loadImagePreview(path: String?, imagePreviewPath: String?) {
        val imageView = requireView().findViewById<ImageView>(R.id.imageView)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        // An empty preview path falls back to the video path, so an image-only preview can point
        // straight at its media.
        val url = if (TextUtils.isEmpty(imagePreviewPath)) path else imagePreviewPath
        // The check ignores case, so a name ending in .GIF also loads as an animated GIF, with
        // both memory and disk caching turned off.
        if (url?.lowercase(Locale.US)?.endsWith(".gif") == true) {
            Glide.with(this)
                .asGif()
                .load(url)
                .placeholder(R.drawable.app_bg_default_cover)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView)
        } else if (url?.lowercase(Locale.US)?.endsWith(".webp") == true) {
            val transformation = CenterInside()
            Glide.with(this)
                .load(url)
                .optionalTransform(transformation)
                .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(transformation))
                .into(imageView)
        } else {
            Glide.with(this)
                .load(url)
                .placeholder(R.drawable.app_bg_default_cover)
                .fitCenter()
                .into(imageView)
        }

    }

    /**
     * Returns whatever findAndPlay reports, reading the fragment's current player and
     * previewVideos on each call rather than values taken at creation.
     */
    class PlayerCallback(private val fragment: MaterialPreviewFragment, private val sourceUrl: String?) : ValueMatcher {
        override fun matches(url: String, progress: Int, duration: Int): Boolean {
            return PreviewVideoHelper.findAndPlay(fragment.player, url, sourceUrl, "", fragment.previewVideos)
        }
    }

    /**
     * True only when videoUrl is empty and previewVideos is null or has none of av1, h264 or h265
     * set.
     */
    private fun isVideoMissing(): Boolean {
        return if (TextUtils.isEmpty(videoUrl)) {
            val preview = previewVideos
            if (preview == null) {
                true
            } else {
                TextUtils.isEmpty(preview.av1) && TextUtils.isEmpty(preview.h264) && TextUtils.isEmpty(preview.h265)
            }
        } else {
            false
        }
    }

    /**
     * Serializable so it can travel in the arguments Bundle; both flags default to false.
     */
    class Option : Serializable {
        var justForImagePreview = false
        var isResultPage: Boolean = false
    }

    companion object {
        private const val KEY_VIDEO_URL = "KEY_VIDEO_URL"
        private const val KEY_PREVIEW_URL = "KEY_PREVIEW_URL"
        private const val KEY_OPTION = "KEY_OPTION"
        private const val KEY_PREVIEW_VIDEOS = "KEY_PREVIEW_VIDEOS"

        @JvmStatic
        @JvmOverloads
        fun newInstance(videoUrl: String?, previewUrl: String?, option: Option?): MaterialPreviewFragment {
            return newInstanceWithVideos(videoUrl, previewUrl, option)
        }

        @JvmStatic
        @JvmOverloads
        fun newInstanceWithVideos(videoUrl: String?, previewUrl: String?, option: Option? = null, videos: PreviewVideos? = null): MaterialPreviewFragment {
            // Every argument is written even when null; onCreate reads them back under the same
            // keys.
            val arguments = Bundle()
            arguments.putString(KEY_VIDEO_URL, videoUrl)
            arguments.putString(KEY_PREVIEW_URL, previewUrl)
            arguments.putSerializable(KEY_OPTION, option)
            arguments.putSerializable(KEY_PREVIEW_VIDEOS, videos)
            val fragment = MaterialPreviewFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}

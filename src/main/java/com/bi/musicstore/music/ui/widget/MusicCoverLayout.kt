/*
 * A cover view that shows a rounded album cover loaded with Glide, a play icon, a loading spinner
 * and a disk image behind the cover. Its state is driven from outside through changeState. Each
 * call stops any disk animation, hides the disk and then picks what to show from the play and
 * prepared states. In the playing case the disk slides sideways into place and then spins without
 * end. The child views are looked up in onFinishInflate, and changeState does nothing until that
 * has run. Detaching stops the animations, and attaching again resumes the spin if the disk is
 * still showing.
 */
package com.bi.musicstore.music.ui.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.core.text.TextUtilsCompat

import com.bi.musicstore.R
import com.bi.musicstore.music.MusicStoreAPI.PlayState
import com.bi.musicstore.music.MusicStoreAPI.PreparedState
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import java.util.Locale

/**
 * Music cover with a disk that slides out from behind it and keeps spinning while the music plays.
 */
class MusicCoverLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private var musicCover: ImageView? = null
    private var musicPlay: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var coverDiskImage: ImageView? = null

    /**
     * Pixel distance the disk starts away from its rest position when it slides in. It is read
     * from child_left_offset, which defaults to 15 pixels.
     */
    private var diskLeftOffset = 0

    /**
     * Set only in onFinishInflate, after the child views have been found. Until then changeState
     * returns at once.
     */
    private var inflateFinished: Boolean = false

    /**
     * Last non-empty cover URL sent to Glide, so a repeated URL does not load again.
     */
    private var mCoverUrl: String? = null
    /**
     * The order matters: cancelling the slide also fires its onAnimationEnd, which starts and
     * stores a new spin, and the second cancel then stops that spin. The spin reference is kept so
     * onAttachedToWindow can restart it.
     */
    private fun cancelDiskAnim() {
        diskAnimator?.cancel()
        diskRoteAnimator?.cancel()
    }

    private var diskAnimator: Animator? = null
    private var diskRoteAnimator: Animator? = null

    init {
        init(context, attrs)
    }

    /**
     * Moves translationX from -diskLeftOffset to 0 over 580 ms, then starts the spin. In
     * right-to-left locales the value is negated, so with an offset of 15 the disk goes from -15
     * to 0 in LTR and from 15 to 0 in RTL.
     */
    private fun diskAnimToRight() {
        val animator = ValueAnimator.ofInt(-diskLeftOffset, 0)
        // The direction comes from the default locale, not from this view's own layout direction.
        val isLeftToRight = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR
        val updateListener: ValueAnimator.AnimatorUpdateListener = ValueAnimator.AnimatorUpdateListener {
            if (isLeftToRight) {
                coverDiskImage?.translationX = (it.animatedValue as Int).toFloat()
            } else {
                coverDiskImage?.translationX = -(it.animatedValue as Int).toFloat()
            }
        }
        animator.addUpdateListener(updateListener)
        val animationListener: Animator.AnimatorListener = object : Animator.AnimatorListener {
            @SuppressLint("ObjectAnimatorBinding")
            override fun onAnimationEnd(animation: Animator) {
                val rotationAni = ObjectAnimator.ofFloat(coverDiskImage,
                        "rotation", 0f, 360f)
                // A linear rate keeps the speed even across each 360° repeat, so the spin does not
                // visibly slow at the seam.
                rotationAni.interpolator = LinearInterpolator()
                //重复次数为无限次
                rotationAni.repeatCount = ValueAnimator.INFINITE
                rotationAni.duration = 2000
                rotationAni.start()
                diskRoteAnimator = rotationAni
            }


            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        }
        animator.addListener(animationListener)
        animator.duration = 580
        animator.start()
        diskAnimator = animator
    }

    /**
     * The parameter shadows the field of the same name, so this.mCoverUrl is the remembered URL.
     * PlayState values outside the three listed leave the icon and spinner as they were, but the
     * disk still ends up hidden.
     */
    fun changeState(mCoverUrl: String?, prepareState: PreparedState, playState: PlayState) {
        if (!inflateFinished) {
            return
        }
        // Every call starts from a hidden, still disk, so each playing call replays the slide from
        // the offset.
        cancelDiskAnim()
        coverDiskImage?.visibility = View.INVISIBLE
        when (playState) {
            PlayState.STOP -> {
                musicPlay?.visibility = View.VISIBLE
                musicPlay?.setImageLevel(0) //show play up
                progressBar?.visibility = View.GONE
            }
            PlayState.NORMAL -> {
                musicPlay?.visibility = View.VISIBLE
                musicPlay?.setImageLevel(0) //show play up
                progressBar?.visibility = View.GONE
            }
            PlayState.PLAY -> {
                if (prepareState == PreparedState.PREPARING) {
                    musicPlay?.visibility = View.GONE
                    progressBar?.visibility = View.VISIBLE
                    progressBar?.isIndeterminate = true
                } else {
                    musicPlay?.visibility = View.VISIBLE
                    coverDiskImage?.visibility = View.VISIBLE
                    musicPlay?.setImageLevel(1)
                    progressBar?.visibility = View.GONE
                    diskAnimToRight()
                }
            }
            else -> {
                //ignore
            }
        }
        // A null or empty URL clears the remembered one, so the next real URL always loads. The
        // view ends with the placeholder drawable set directly.
        if (TextUtils.isEmpty(mCoverUrl)) {
            this.mCoverUrl = null
            Glide.with(context)
                    .load(mCoverUrl)
                    .placeholder(R.drawable.music_store_ic_cd_cover_big)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(dp2px(5f))))
                    .into(musicCover!!)
            musicCover?.setImageResource(R.drawable.music_store_ic_cd_cover_big)
        } else {
            // For example, passing the same URL twice in a row skips the second Glide request.
            if (mCoverUrl != this.mCoverUrl) {
                this.mCoverUrl = mCoverUrl
                Glide.with(context)
                        .load(mCoverUrl)
                        .placeholder(R.drawable.music_store_ic_cd_cover_big)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(dp2px(5f))))
                        .into(musicCover!!)

            }
        }
    }

    /**
     * Rounds half up: 5 dp at density 2.75 gives 13.75 + 0.5 = 14.25, which becomes 14 px.
     */
    private fun dp2px(dpValue: Float): Int {
        val scale = resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.music_store_conver_layout, this)
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.MSMusicCoverLayout, 0, 0)
        try {
            diskLeftOffset = typeArray.getDimensionPixelSize(R.styleable.MSMusicCoverLayout_child_left_offset, 15)
        } finally {
            typeArray.recycle()
        }
    }

    public override fun onFinishInflate() {
        super.onFinishInflate()
        musicCover = findViewById(R.id.music_cover)
        musicPlay = findViewById(R.id.musicPlay)
        progressBar = findViewById(R.id.loading_progress)
        coverDiskImage = findViewById(R.id.music_cover_disk)
        inflateFinished = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A slide cut short by a detach can leave the disk part-way along, so translationX is
        // reset to 0 before the spin restarts. Nothing restarts while a slide is still running.
        if (coverDiskImage?.visibility == View.VISIBLE && diskRoteAnimator != null && diskAnimator?.isRunning != true) {
            coverDiskImage?.translationX = 0f
            diskRoteAnimator?.start()
        }
    }

    override fun onDetachedFromWindow() {
        // Stops both animators, since an infinite spin would otherwise keep running after the view
        // leaves the window.
        cancelDiskAnim()
        super.onDetachedFromWindow()
    }
}

/*
 * Shows a focus-ring image that fades in and then pulses in scale each time startFocusAnimation is
 * called, and hides itself when the pulse ends or is cut short. Every constructor routes to init,
 * which only sets the drawable. The AnimatorSet is built on the first call and reused, and each
 * call cancels it and starts it again, so repeated taps restart the pulse.
 */
package com.yy.bi.videoeditor.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.yy.bi.videoeditor.R

class CameraFocusAnimatorView : AppCompatImageView {
    private var animatorSet: AnimatorSet? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    fun init(context: Context, attrs: AttributeSet?) {
        setImageResource(R.drawable.video_editor_ic_focus)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

    }

    fun startFocusAnimation() {
        if (animatorSet == null) {
            animatorSet = AnimatorSet()
            val alphaAnimator = ObjectAnimator.ofFloat(this, ALPHA, 0f, 1f).apply { duration = 200 }
            val scaleXAnimator = ObjectAnimator.ofFloat(this, SCALE_X, 1f, 1.1f, 0.95f, 1f, 0.95f).apply { duration = 1200 }
            val scaleYAnimator = ObjectAnimator.ofFloat(this, SCALE_Y, 1f, 1.1f, 0.95f, 1f, 0.95f).apply { duration = 1200 }
            // Both scale animators are ordered after the alpha one, not after each other. The
            // result is a 200 ms fade-in, then X and Y scale together over 1200 ms through five
            // keyframes 300 ms apart, ending at 0.95.
            animatorSet!!.play(alphaAnimator).before(scaleXAnimator).before(scaleYAnimator)
            animatorSet!!.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    if (visibility != View.VISIBLE) {
                        visibility = View.VISIBLE
                    }
                }

                override fun onAnimationEnd(animation: Animator?) {
                    if (visibility == View.VISIBLE) {
                        visibility = View.GONE
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {
                    if (visibility == View.VISIBLE) {
                        visibility = View.GONE
                    }
                }
            })
        }
        // Cancelling a running set fires onAnimationCancel and onAnimationEnd, which hide the
        // view, before start makes it visible again.
        animatorSet!!.cancel()
        animatorSet!!.start()
    }
}

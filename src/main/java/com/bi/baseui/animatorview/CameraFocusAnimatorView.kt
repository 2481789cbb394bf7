/*
 * An image view showing the focus icon that plays a focus pulse on demand. startFocusAnimation
 * builds one AnimatorSet on its first call and reuses it: a 200 ms fade from transparent to
 * opaque, then both scale animations together for 1200 ms. The set's listener makes the view
 * visible when it starts and gone when it ends or is cancelled, so the icon shows only while
 * animating.
 */
package com.bi.baseui.animatorview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.bi.baseui.R

class CameraFocusAnimatorView @JvmOverloads constructor(context: Context, attributes: AttributeSet? = null, i: Int = 0) : ImageView(context, attributes, i) {

    private var animatorSet: AnimatorSet? = null

    init {
        initView(context, attributes)
    }

    fun initView(context: Context, attributes: AttributeSet?) {
        setImageResource(R.drawable.icon_focus)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    fun startFocusAnimation() {
        if (animatorSet == null) {
            animatorSet = AnimatorSet()
            //透明度0到1
            val alphaAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f)
            alphaAnimator.duration = 200

            //X轴放大缩小
            val scaleXAnimator = ObjectAnimator.ofFloat(this, View.SCALE_X, 1f, 1.1f, 0.95f, 1f, 0.95f)
            scaleXAnimator.duration = 1200

            //Y轴放大缩小
            val scaleYAnimator = ObjectAnimator.ofFloat(this, View.SCALE_Y, 1f, 1.1f, 0.95f, 1f, 0.95f)
            scaleYAnimator.duration = 1200

            //动画执行方式，先进行透明度动画，然后进行缩放
            animatorSet!!.play(alphaAnimator).before(scaleXAnimator).before(scaleYAnimator)

            animatorSet!!.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    if (visibility != View.VISIBLE)
                        visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (visibility == View.VISIBLE)
                        visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {
                    if (visibility == View.VISIBLE)
                        visibility = View.GONE
                }
            })
        }
        // Cancelling a running set hides the view through onAnimationCancel and onAnimationEnd.
        // start then shows it again and replays from scale 1, so repeated calls restart the pulse
        // rather than stack it.
        animatorSet!!.cancel()
        animatorSet!!.start()
    }
}

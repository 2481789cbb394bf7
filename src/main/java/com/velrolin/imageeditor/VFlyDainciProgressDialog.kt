/*
 * Provides a progress dialog showing a message and an image. The image is animated when the
 * resource is an AnimationDrawable, and loaded through Glide otherwise. Each setter stores its
 * value in a field and updates the view only if the layout already exists. onCreate inflates the
 * layout and replays the stored values, so the setters work both before and after the first show.
 * show starts the animation after the dialog is displayed. dismiss acts only while the Activity
 * resolved from the context exists and is not destroyed; it then stops the animation and clears
 * the image.
 */
package com.velrolin.imageeditor

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import com.bumptech.glide.Glide
import com.dralavo.commonutil.util.PackageUtil

open class VFlyDainciProgressDialog : Dialog {
    private var mResId: Int? = null
    /**
     * Kept so that dismiss can resolve the owning Activity.
     */
    private var ctx: Context?

    constructor(context: Context) : super(context) {
        ctx = context
    }

    constructor(context: Context, theme: Int) : super(context, theme) {
        ctx = context
    }

    /** 开启动画，循环播放。  */
    fun startAnimation() {
        val starAnimationDrawable = animationDrawable
        // When no AnimationDrawable was set, nothing starts.
        starAnimationDrawable?.run {
            start()
            isOneShot = false
        }
    }

    /** 停止动画。  */
    fun stopAnimation() {
        animationDrawable?.run {
            stop()
            isOneShot = false
        }
        // Once this is cleared, startAnimation does nothing until setImageResource assigns a new
        // AnimationDrawable.
        animationDrawable = null
        (findViewById(R.id.progressIv) as ImageView).setImageDrawable(null)
    }

    override fun dismiss() {
        val activity = PackageUtil.getActivity(ctx)
        // A null Activity also fails this check, so the dialog stays shown in that case.
        if (activity?.isDestroyed == false) {
            super.dismiss()
            stopAnimation()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.vfly_davinci_progress_dialog)

        val window = window
        // The transparent decor means only the layout's own background is visible.
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        // Replays values that setters stored before the views existed.
        setMessage(message)
        mResId?.let { setImageResource(it) }
        // The size is applied only when both dimensions have been set.
        if (imageViewWidth != null && imageViewHeight != null) {
            setImageLayoutParams(imageViewWidth!!, imageViewHeight!!)
        }
    }

    private var imageViewWidth: Int? = null
    private var imageViewHeight: Int? = null

    open fun setImageLayoutParams(width: Int, height: Int) {
        imageViewWidth = width
        imageViewHeight = height
        if ((findViewById(R.id.progressIv) as ImageView?) != null) {
            val layoutParams: ViewGroup.LayoutParams = (findViewById(R.id.progressIv) as ImageView?)?.layoutParams!!
            // For example, 135 by 80 at a density of 3.0 becomes 405 by 240 pixels.
            layoutParams.width = (width * this.context.resources.displayMetrics.density).toInt()
            layoutParams.height = (height * this.context.resources.displayMetrics.density).toInt()
            (findViewById(R.id.progressIv) as ImageView).layoutParams = layoutParams
        }
    }

    open fun setImageResource(resId: Int) {
        try {
            // The id is stored first, so onCreate can retry it even if the lookup below fails.
            mResId = resId
            val resources = this.context.resources
            var d: Drawable? = null
            if (resources != null) {
                d = resources.getDrawable(resId)
            }
            // An AnimationDrawable is kept so that startAnimation and stopAnimation can drive it.
            // The return skips the Glide path.
            if (d != null && d is AnimationDrawable) {
                if ((findViewById(R.id.progressIv) as ImageView?) != null) {
                    (findViewById(R.id.progressIv) as ImageView?)?.setImageDrawable(d)
                    animationDrawable = d
                    return
                }
            }
            if ((findViewById(R.id.progressIv) as ImageView?) != null)  {
                (findViewById(R.id.progressIv) as ImageView?)?.setImageBitmap(null)
                // Other drawables are loaded by Glide from the resource id, after any previous
                // bitmap has been cleared.
                Glide.with(this.context).load(resId).into(findViewById(R.id.progressIv) as ImageView)
            }
        } catch (ignored: Exception) {
        }
    }

    private var animationDrawable: AnimationDrawable? = null
    private var message: CharSequence? = null

    fun setMessage(@StringRes id: Int) {
        setMessage(context.resources.getText(id))
    }

    override fun show() {
        super.show()
        // The animation starts after super.show because the first show runs onCreate, which may
        // set the drawable.
        startAnimation()
    }

    fun setMessage(message: CharSequence?) {
        this.message = message
        val tv = findViewById<View>(R.id.messageTv) as TextView?
        tv?.let {
            tv.text = message
            // A null message hides the TextView with GONE, so it takes up no space.
            tv.visibility = if (message != null) View.VISIBLE else View.GONE
        }
    }
}

package com.ai.fly.biz.material.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ai.fly.R

/**
 * The make button under the template preview. By the state the editor computes: -1 the package
 * still has to be downloaded, 5 a rewarded ad comes first, 3 the make goes through the two
 * watermark choices (with watermark, or remove it in the store) instead of the main button; any
 * other state makes the video with the template's submit text.
 */
class MaterialSubmitLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    @JvmField
    val mSubmitLayout: View

    private val submitTv: TextView
    private val priceTv: TextView
    private val lockIv: View
    private val waterLayout: View
    private val waterBtn: View
    private val noWaterBtn: View

    private var submitText: String? = null

    init {
        inflate(context, R.layout.material_submit_layout, this)
        mSubmitLayout = findViewById(R.id.submitLayout)
        submitTv = findViewById(R.id.submitTv)
        priceTv = findViewById(R.id.submitPriceTv)
        lockIv = findViewById(R.id.submitLockIv)
        waterLayout = findViewById(R.id.submitWaterLayout)
        waterBtn = findViewById(R.id.submitWaterBtn)
        noWaterBtn = findViewById(R.id.submitNoWaterBtn)
    }

    /** The template's own label of the make button; empty keeps the default "Make". */
    fun setSubmitText(text: String?) {
        submitText = text
        submitTv.text = if (text.isNullOrEmpty()) context.getString(R.string.material_submit_make) else text
    }

    fun setSubmitClickListener(listener: OnClickListener?) {
        mSubmitLayout.setOnClickListener(listener)
    }

    fun setWaterListener(listener: OnClickListener?) {
        waterBtn.setOnClickListener(listener)
    }

    fun setNoWaterListener(listener: OnClickListener?) {
        noWaterBtn.setOnClickListener(listener)
    }

    /**
     * Shows [state]; [price] above 0 shows [displayPrice] on the button, [isLocked] the lock icon.
     * [videoAspect] is the template video's width / height.
     */
    fun setSubmitBtnState(state: Int, price: Int, displayPrice: String?, videoAspect: Float, isLocked: Boolean) {
        when (state) {
            -1 -> submitTv.setText(R.string.material_submit_download)
            5 -> submitTv.setText(R.string.material_submit_watch_ad)
            else -> setSubmitText(submitText)
        }
        val choose = state == 3
        mSubmitLayout.visibility = if (choose) View.GONE else View.VISIBLE
        waterLayout.visibility = if (choose) View.VISIBLE else View.GONE
        lockIv.visibility = if (isLocked && state != -1) View.VISIBLE else View.GONE
        if (price > 0 && !displayPrice.isNullOrEmpty()) {
            priceTv.text = displayPrice
            priceTv.visibility = View.VISIBLE
        } else {
            priceTv.visibility = View.GONE
        }
    }
}

/*
 * Binds each exit-dialog picture into a page whose layout root is expected to be an ImageView,
 * loading its URL with R.color.black passed to the image loader.
 */
package com.ai.fly.pay.inapp.widget

import android.content.Context
import android.widget.ImageView
import com.ai.fly.pay.R
import com.dralavo.imageloader.ImageLoader
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

/** Each page of the exit dialog's banner is one picture. */
class PicBannerAdapter(val context: Context?) : BaseBannerAdapter<Pic>() {

    override fun getLayoutId(viewType: Int): Int = R.layout.pay_pic_banner_item

    override fun bindData(holder: BaseViewHolder<Pic>?, data: Pic?, position: Int, pageSize: Int) {
        // A missing holder, or a root that is not an ImageView, leaves the page unbound.
        val imageView = holder?.itemView as? ImageView ?: return
        // A picture without a URL leaves the page as it is.
        data?.url?.let { ImageLoader.with(context).load(imageView, it, R.color.black) }
    }
}

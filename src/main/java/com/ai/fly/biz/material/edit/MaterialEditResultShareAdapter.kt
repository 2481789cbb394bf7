/*
 * A RecyclerView adapter that binds each share-target label to an icon, enables the icon only when
 * the matching app is installed, and spaces the items horizontally. The gap between items is
 * computed once per adapter from the screen width, and the first and last items get a fixed 12dp
 * edge margin. Taps on each item's frame are routed through the adapter's child-click listener.
 */
package com.ai.fly.biz.material.edit

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.R
import com.ai.fly.share.TikTokShareUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.commonutil.util.PackageUtil

class MaterialEditResultShareAdapter(actContext: Context?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.material_edit_result_share_item) {
    //计算间距
    val itemSpacing = ((DensityUtil.getScreenWidth() - DensityUtil.dip2px(48F) * 5.6f - DensityUtil.dip2px(12F)) / 5).toInt()
    /**
     * The unchecked cast needs a non-null Activity context, and any other value throws at
     * construction.
     */
    var activity: Activity? = actContext as Activity
    override fun convert(helper: BaseViewHolder, item: String?) {
        item?.let {
            // indexOf finds the first equal label, so a duplicate label takes the edge margins of
            // its first occurrence.
            val index = getData().indexOf(item)
            val shareIV = helper.getView<ImageView>(R.id.share_iv)
            val shareFL = helper.getView<View>(R.id.shareFl)
            val lp = shareFL.getLayoutParams()
            val lpf = lp as? RecyclerView.LayoutParams

            // A label outside these six leaves the icon, the enabled state and the right margin
            // unchanged, so a recycled holder keeps the values of the item it showed before.
            when (item) {
                "Other" -> {
                    shareIV.isEnabled = true
                    shareIV.setImageResource(R.drawable.vw_others_selector)
                    // itemSpacing leaves room for 5.6 items of 48dp plus a 12dp edge and splits
                    // the rest over five gaps. At 3 px/dp on a 1080px screen that is (1080 - 806.4
                    // - 36) / 5 = 47.52, truncated to 47px.
                    lpf?.rightMargin = itemSpacing
                }
                "Facebook" -> {
                    shareIV.isEnabled = PackageUtil.isInstalled("com.facebook.katana",
                        16384
                    )
                    shareIV.setImageResource(R.drawable.vw_facebook_selector)
                    lpf?.rightMargin = itemSpacing
                }
                "Messenger" -> {
                    shareIV.isEnabled = PackageUtil.isInstalled("com.facebook.orca",
                        16384
                    )
                    shareIV.setImageResource(R.drawable.vw_messenger_selector)
                    lpf?.rightMargin = itemSpacing
                }
                "Instagram" -> {
                    shareIV.isEnabled = PackageUtil.isInstalled("com.instagram.android",
                        16384
                    )
                    shareIV.setImageResource(R.drawable.vw_instagram_selector)
                    lpf?.rightMargin = itemSpacing
                }
                "WhatsApp" -> {
                    shareIV.isEnabled = PackageUtil.isInstalled("com.whatsapp",
                        16384
                    )
                    shareIV.setImageResource(R.drawable.vw_whatsapp_selector)
                    lpf?.rightMargin = itemSpacing
                }
                "Tiktok" -> {
                    shareIV.isEnabled = TikTokShareUtils.isTikTokInstalled(activity)
                    shareIV.setImageResource(R.drawable.vw_tiktok_selector)
                    lpf?.rightMargin = itemSpacing
                }
            }


            if (index == 0) {
                lpf?.leftMargin = DensityUtil.dip2px(12F)
            } else {
                lpf?.leftMargin = 0
            }

            // This replaces the itemSpacing set above, so the last item ends 12dp from the edge; a
            // single item gets 12dp on both sides.
            if (index == getData().size - 1) {
                lpf?.rightMargin = DensityUtil.dip2px(12F)
            }
            if (lpf != null) {
                // The params are assigned back so the margin changes take effect.
                shareFL.setLayoutParams(lpf)
            }

            // Lets the adapter's item-child click listener receive taps on the frame.
            helper.addOnClickListener(R.id.shareFl)
        }
    }
}

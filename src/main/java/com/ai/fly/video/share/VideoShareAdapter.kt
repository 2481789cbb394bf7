/*
 * Binds each share-target name in the list to an item view, choosing its icon, label and enabled
 * state by matching the name against fixed strings. The enabled state comes from an install check
 * for that target's app, except "Other", which is always enabled. Outer items get wider edge
 * margins, and taps on the item root are routed through the adapter's child-click mechanism.
 */
package com.ai.fly.video.share

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.share.TikTokShareUtils
import com.ai.fly.video.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.commonutil.util.PackageUtil

class VideoShareAdapter(context: Context?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.video_share_item) {

    private val mMarginSmall: Int
    private val mMarginLarge: Int
    /**
     * Cast at construction, so the adapter must be created with an Activity context; the Tiktok
     * check uses it.
     */
    var activity: Activity? = context as Activity

    init {
        mMarginSmall = DensityUtil.dp2px(7f)
        // The large margin is the small one plus 15dp, so 22dp against 7dp.
        mMarginLarge = mMarginSmall + DensityUtil.dp2px(15f)
    }

    public override fun convert(helper: BaseViewHolder, item: String?) {
        if (item != null) {
            // The index is found by value: if a name appears twice, both items use the first one's
            // position for the margin rules.
            val position = data.indexOf(item)
            val shareIv = helper.getView<ImageView>(R.id.shareIv)
            val shareLl = helper.getView<View>(R.id.shareLl)
            val layoutParams = shareLl.layoutParams
            var marginLayoutParams: ViewGroup.MarginLayoutParams? = null
            // Margins are only adjusted when the params are RecyclerView's; otherwise the margin
            // block below is skipped.
            if (layoutParams is RecyclerView.LayoutParams) {
                marginLayoutParams = layoutParams
            }

            // A name matching none of these branches leaves the icon, label and enabled state as
            // the reused holder last had them.
            when (item) {
                "Facebook" -> {
                    shareIv.isEnabled = PackageUtil.isPackageInstalled("com.facebook.katana", 16384)
                    shareIv.setImageResource(R.drawable.vw_facebook_selector)
                    helper.setText(R.id.shareTv, R.string.str_share_facebook)
                }
                "WhatsApp" -> {
                    shareIv.isEnabled = PackageUtil.isPackageInstalled("com.whatsapp", 16384)
                    shareIv.setImageResource(R.drawable.vw_whatsapp_selector)
                    helper.setText(R.id.shareTv, R.string.str_share_whatsapp)
                }
                "Instagram" -> {
                    shareIv.isEnabled = PackageUtil.isPackageInstalled("com.instagram.android", 16384)
                    shareIv.setImageResource(R.drawable.vw_instagram_selector)
                    helper.setText(R.id.shareTv, R.string.str_share_instagram)
                }
                "Messenger" -> {
                    shareIv.isEnabled = PackageUtil.isPackageInstalled("com.facebook.orca", 16384)
                    shareIv.setImageResource(R.drawable.vw_messenger_selector)
                    helper.setText(R.id.shareTv, R.string.share_messenger)
                }
                "Other" -> {
                    shareIv.isEnabled = true
                    shareIv.setImageResource(R.drawable.vw_others_selector)
                    helper.setText(R.id.shareTv, R.string.share_others)
                }
                "Tiktok" -> {
                    shareIv.isEnabled = TikTokShareUtils.isTikTokInstalled(activity)
                    shareIv.setImageResource(R.drawable.vw_tiktok_selector)
                    helper.setText(R.id.shareTv, R.string.share_tiktok)
                }
            }

            // First item gets a larger left margin, last item a larger right margin
            if (marginLayoutParams != null) {
                if (position == 0) {
                    marginLayoutParams.leftMargin = mMarginLarge
                    marginLayoutParams.rightMargin = mMarginSmall
                } else {
                    marginLayoutParams.leftMargin = mMarginSmall
                    marginLayoutParams.rightMargin = mMarginSmall
                }
                // Runs after the first-item check, so a one-item list ends with 22dp on both
                // sides.
                if (position == data.size - 1) {
                    marginLayoutParams.rightMargin = mMarginLarge
                }
                shareLl.layoutParams = marginLayoutParams
            }
            // Lets the adapter's child-click listener receive taps on the whole item root.
            helper.addOnClickListener(R.id.shareLl)
        }
    }
}

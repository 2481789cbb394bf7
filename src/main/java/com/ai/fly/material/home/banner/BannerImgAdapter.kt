/*
 * Feeds banner items to a carousel adapter. Each page gets a full-size ImageView, and the item's
 * img is loaded into it through the fragment's image loader.
 */
package com.ai.fly.material.home.banner

import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.ai.fly.material.home.bean.MaterialBanner
import com.dralavo.imageloader.ImageLoader
import com.youth.banner.adapter.BannerAdapter

class BannerImgAdapter(val fragment: Fragment, datas: List<MaterialBanner>) :
    BannerAdapter<MaterialBanner, BannerImgHolder>(datas) {

    //创建ViewHolder，可以用viewType这个字段来区分不同的ViewHolder
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerImgHolder {
        // A null parent throws here because of the !! assertion.
        val imageView = ImageView(parent!!.context)
        //设置为match_parent
        imageView.layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        return BannerImgHolder(imageView)
    }

    override fun onBindView(holder: BannerImgHolder?, data: MaterialBanner?, position: Int, size: Int) {
        // Binding is skipped while the fragment is not added, which leaves the view's current
        // content unchanged.
        if (fragment.isAdded) {
            ImageLoader.with(fragment).load(holder?.imageView, data?.img)
        }

    }

}

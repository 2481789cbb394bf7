package com.ai.fly.pay.inapp

import androidx.annotation.Keep
import com.ai.fly.base.bean.BasicRestResponse
import com.ai.fly.pay.inapp.banner.Video
import com.ai.fly.pay.inapp.widget.Pic
import com.bi.basesdk.pojo.MoreInfo

/** A goods list of the PHP API; code > 0 with a list is a good answer. */
@Keep
class GoodsResponse : BasicRestResponse() {

    var data: GoodsList? = null

    fun goodsList(): GoodsList? = data

    /** The goods in display order, with the banner videos of the pay screen and the pictures of its exit dialog. */
    @Keep
    class GoodsList {
        var list: List<MoreInfo>? = null
        var videos: ArrayList<Video>? = null
        var pics: List<Pic>? = null
    }
}

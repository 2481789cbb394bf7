/*
 * Holds the hot word list; data lacks @JvmField, so Java reads it only through getData and
 * setData.
 */
package com.ai.fly.material.home.bean

import androidx.annotation.Keep
import com.ai.fly.base.bean.BasicRestResponse

/**
 * The hot search words (vfly/getSearchHotWords).
 */
@Keep
class GetSearchHotWordsRsp : BasicRestResponse() {
    var data: ArrayList<SearchHotWords>? = null
}

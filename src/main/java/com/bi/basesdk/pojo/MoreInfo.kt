package com.bi.basesdk.pojo

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/**
 * One subscription offer of the pay page, as the server configures it (or the built-in default):
 * the store SKU and the texts shown with its price. In [desc], "$$" stands for the price.
 */
@Keep
@Parcelize
class MoreInfo(
    var sku: String = "",
    var title: String? = null,
    var desc: String? = null,
    var detailDesc: String? = null,
    /** Percent off that the crossed-out original price is worked out from; 0 for none. */
    var discount: Int = 0,
    /** true: the offer is shown without its price line. */
    var hidePrice: Boolean = false,
    /** 1: the offer the pay page selects at first. */
    var active: Int = 0
) : Parcelable {

    fun showPrice(): Boolean = !hidePrice
}

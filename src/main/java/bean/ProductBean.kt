/*
 * Holds two nullable LiveData lists, SKU details and product info, for observing together.
 */
package bean

import androidx.lifecycle.LiveData
import mt.database.entity.AugmentedSkuDetails
import mt.database.entity.ProductInfo

data class ProductBean (
    var gpSkuListLiveData: LiveData<List<AugmentedSkuDetails>>?,
    var productInfoListLiveData: LiveData<List<ProductInfo>>?)

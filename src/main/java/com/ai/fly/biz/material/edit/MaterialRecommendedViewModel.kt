/*
 * Fetches recommended materials for a material id through MaterialEditService and publishes the
 * resulting list as LiveData for the fragment to observe. While one request is in flight, a
 * repeated call is dropped.
 */
package com.ai.fly.biz.material.edit

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ai.fly.base.bean.RecommendMaterialWithPageRsp
import com.ai.fly.material.edit.MaterialEditService
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import tv.athena.core.axis.Axis

class MaterialRecommendedViewModel(application: Application) : BaseAndroidViewModel(application) {
    private val materialEditService = Axis.getService(MaterialEditService::class.java)!!
    private var requesting = false
    private val materialsLiveData = MutableLiveData<List<MaterialItem>>()

    fun getMaterialsLiveData(): LiveData<List<MaterialItem>> = materialsLiveData

    fun requestRecommended(materialId: String) {
        if (requesting) {
            return
        }
        requesting = true
        // The service is called with the fixed arguments 1 and 10. The callback clears the flag so
        // that later requests can run.
        newCall(materialEditService.recommendMaterialWithPage(materialId, 1, 10)) {
            requesting = false
            // A missing result, or one that is not a RecommendMaterialWithPageRsp, posts null,
            // which makes the fragment hide its section.
            materialsLiveData.postValue((it?.result as RecommendMaterialWithPageRsp?)?.data?.list)
        }
    }

}

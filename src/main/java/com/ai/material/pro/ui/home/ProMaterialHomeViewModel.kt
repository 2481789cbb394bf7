/*
 * Loads one page of the material list through the home service and posts it on materialListResult.
 * The requested page number is written into the inner list before posting. A response whose data
 * is null posts nothing, so observers get no update for it.
 */
package com.ai.material.pro.ui.home

import androidx.lifecycle.MutableLiveData

import com.ai.fly.material.home.bean.GetMaterialListRsp
import com.dralavo.arch.viewmodel.BaseViewModel

import response.NotificationResponse

import tv.athena.core.axis.Axis

class ProMaterialHomeViewModel : BaseViewModel() {

    private val mHomeService = Axis.getService(ProMaterialHomeService::class.java) as ProProMaterialHomeServiceImpl

    @JvmField
    val materialListResult = MutableLiveData<NotificationResponse<GetMaterialListRsp>>()

    /**
     * 获取素材列表数据
     */
    fun loadData(page: Int) {
        newCall(mHomeService.getMaterialList(page)) {
            val data = it.data
            if (data != null) {
                data.data?.data?.apply {
                    this.page = page
                }
                materialListResult.postValue(data)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
    }
}

package com.ai.material.pro.ui.home

import com.ai.fly.material.home.bean.GetMaterialListRsp
import io.reactivex.Observable
import response.NotificationResponse

/** The material list of the pro editor's home screen. */
interface ProMaterialHomeService {
    fun getMaterialList(page: Int): Observable<NotificationResponse<GetMaterialListRsp>>
}

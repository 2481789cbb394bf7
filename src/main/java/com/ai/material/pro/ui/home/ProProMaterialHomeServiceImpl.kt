/*
 * Serves the pro editor's home list by handing each page request to the app's MaterialHomeService,
 * found through Axis, with a fixed page size.
 */
package com.ai.material.pro.ui.home

import com.ai.fly.material.home.MaterialHomeService
import com.ai.fly.material.home.bean.GetMaterialListRsp
import io.reactivex.Observable
import response.NotificationResponse
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

/** Pages through the app's material list (the home service fetches and caches it). */
@ServiceRegister(serviceInterface = ProMaterialHomeService::class)
class ProProMaterialHomeServiceImpl : ProMaterialHomeService {
    /**
     * Needs MaterialHomeService registered with Axis: if getService returns null, the !! throws at
     * call time, before any Observable exists.
     */
    override fun getMaterialList(page: Int): Observable<NotificationResponse<GetMaterialListRsp>> =
        Axis.getService(MaterialHomeService::class.java)!!.getMaterialList(page, PAGE_SIZE, "", "")

    companion object {
        // Every page asks for 20 items; callers choose only the page number.
        private const val PAGE_SIZE = 20
    }
}

/*
 * Builds the video API once per repository from the WUP Retrofit instance. It requests the
 * multi-language list with a default MultiLangReq and returns the Observable for the caller to
 * subscribe to.
 */
package com.ai.fly.video

import com.ai.fly.base.repository.ServiceBackedRepository
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.wup.VF.MultiLangReq
import com.ai.fly.base.wup.VF.MultiLangRsp
import com.dralavo.net.wup.converter.WupResult
import io.reactivex.Observable

class MultiLangRepository : ServiceBackedRepository() {
    val mVideoApi: VideoRetrofitApi = getRetrofit(ServerApiType.WUP).create(VideoRetrofitApi::class.java)
    fun fetchMultiLangList(): Observable<WupResult<MultiLangRsp>> {
        val req = MultiLangReq()
        return mVideoApi.getMultiLangList(req)
    }
}

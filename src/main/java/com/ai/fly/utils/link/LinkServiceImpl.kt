/*
 * Fetches a link by type from the PHP server and, on success, stores a new privacy-agreement
 * version, its URL and an updated flag in preferences. getLink hands the shared GetLinkManager a
 * callback. The manager runs the call through newCall, then gives the response to that callback
 * before posting it to linkLiveData.
 */
package com.ai.fly.utils.link

import androidx.lifecycle.MutableLiveData
import com.ai.fly.R
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.service.GetLinkService
import com.dralavo.arch.viewmodel.ApiResponse
import com.dralavo.arch.viewmodel.BaseViewModel
import com.dralavo.arch.viewmodel.ResultCallback
import com.dralavo.commonutil.util.PrefUtils
import com.dralavo.log.GourdLog
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

@ServiceRegister(serviceInterface = GetLinkService::class)
class LinkServiceImpl : GetLinkService {

    override fun getLink(linkType: String) {
        // The lambda serves as the ResultCallback, so the preference writes happen before the
        // LiveData post.
        GetLinkManager.requestLink(linkType) { e ->
            savePrivacyVersion(e)
        }
    }

    /**
     * 动态获取隐私协议的版本
     */
    companion object {

        private fun savePrivacyVersion(e: ApiResponse<LinkRsp>?) {
            // Only an inner code of 1 goes on; a null response fails as well, since 1 never equals
            // null.
            if (1 == e?.data?.code && e != null) {
                val data = e?.data?.data
                if (data != null) {
                    val mark = PrefUtils.getString(R.string.pre_key_privacy_version, "")
                    // Writes only when showAgreements is true and the stored mark is empty or
                    // differs. Stored "v1" with server "v2" saves "v2", the flag and the URL,
                    // while an equal mark writes nothing.
                    if ((mark.isNullOrEmpty() || mark != data.mark) && data.showAgreements == true) {
                        //保存版本号
                        PrefUtils.putString(R.string.pre_key_privacy_version, data.mark)
                        //标记隐私协议已更新
                        PrefUtils.putBoolean(R.string.pre_key_is_privacy_update, true)
                        //保存协议地址
                        PrefUtils.putString(R.string.pre_key_privacy_url, data.linkUrl)
                    }
                }
            }

        }
    }

    object GetLinkManager : BaseViewModel() {

        var linkLiveData: MutableLiveData<LinkRsp> = MutableLiveData()

        /**
         * Built on first use from the registered CommonService, and the !! throws if Axis returns
         * no service.
         */
        val linkApi: LinkApi by lazy {
            with(Axis.getService(CommonService::class.java)) {
                this!!.getRetrofit(ServerApiType.PHP).create(LinkApi::class.java)
            }
        }

        fun requestLink(linkType: String, cb: ResultCallback<LinkRsp>?) {
            val link = linkApi.getLink(linkType)
            newCall(link) { dispatchResult(cb, it) }
        }

        /**
         * Runs the caller's callback first, then posts e.data to linkLiveData for observers on the
         * main thread.
         */
        private fun dispatchResult(cb: ResultCallback<LinkRsp>?, e: ApiResponse<LinkRsp>) {
            cb?.onResult(e)
            linkLiveData.postValue(e.data)
            GourdLog.info("GetLinkManager","result=$e")
        }
    }
}

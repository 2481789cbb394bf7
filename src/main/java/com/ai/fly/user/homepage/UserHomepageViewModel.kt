/*
 * A view model for a user homepage. It loads a user's moments, liked moments, material records and
 * profile through VideoService and LoginService from Axis, and it deletes moments. Each load goes
 * through newCall with a callback that writes the result into LiveData: materialRecordList,
 * userProfile, or momentPageData. momentPageData is shared by loadUserMoments, loadFavorMomentList
 * and loadMomentListPage, so the last response to arrive wins. Observers can tell pages apart only
 * by the startId and from fields that MomentPage carries. Deletion reports progress through
 * requestState and publishes the deleted item through removedMoment.
 */
package com.ai.fly.user.homepage

import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.ai.fly.base.wup.VF.FavorMomentListRsp
import com.ai.fly.base.wup.VF.MaterialRecordListRsp
import com.ai.fly.base.wup.VF.MomentListRsp
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.base.wup.VF.RemoveMomentRsp
import com.ai.fly.base.wup.VF.UserInfoRsp
import com.ai.fly.base.wup.VF.UserProfile
import com.bi.basesdk.basic.SingleLiveEvent
import com.ai.fly.common.mvvm.UiState
import com.ai.fly.login.LoginService
import com.ai.fly.user.R
import com.ai.fly.video.VideoService
import com.dralavo.arch.viewmodel.ApiResponse
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.log.GourdLog
import com.dralavo.net.wup.converter.WupResult
import response.NotificationResponse
import moment.MomentPage
import tv.athena.core.axis.Axis

class UserHomepageViewModel(context: Application) : BaseAndroidViewModel(context) {
    private val application: Application = context
    val loginService: LoginService? = Axis.getService(com.ai.fly.login.LoginService::class.java)
    private val videoService: VideoService? = Axis.getService(VideoService::class.java)

    val materialRecordList = MutableLiveData<MaterialRecordListRsp>()

    private val momentPageData = MutableLiveData<MomentPage>()
    private val userProfile = MutableLiveData<UserProfile?>()

    /**
     * A SingleLiveEvent, so a LOADING, SUCCESS or error state is handed to observers as a one-off
     * event rather than a lasting value.
     */
    val requestState = SingleLiveEvent<UiState>()

    val removedMoment = MutableLiveData<MomentWrap?>()

    fun removeMoment(momentWrap: MomentWrap) {
        val state = requestState.value

        // Returns at once while the current state's code is 3, so a second tap cannot send another
        // removal; LOADING is set before the call.
        if (state?.state == 3) return

        requestState.value = UiState.LOADING

        // Null when VideoService is not registered in Axis; newCall still receives it.
        val result = videoService?.removeMoment(momentWrap.lMomId)
        newCall(
            result,
            { onRemoveMomentResult(momentWrap, it) })
    }

    private fun onRemoveMomentResult(momentWrap: MomentWrap, response: ApiResponse<*>) {
        val result = (response.data as WupResult<*>?)
        // Only code 0 counts as success, and only then is the item published on removedMoment so
        // the list can drop it.
        if (result != null && result.code == 0) {
            requestState.value = UiState.SUCCESS
            removedMoment.value = momentWrap
        } else {
            // The server's sMsg is preferred, and the delete_failure string resource fills in when
            // the response, its data or the message is null.
            var msg = (result?.data as RemoveMomentRsp?)?.sMsg
            if (msg == null) {
                msg = application.getString(R.string.delete_failure)
            }
            GourdLog.tag("homepage").error(response.error, "removeMoment" + msg)
            requestState.value = UiState.error(msg)
        }
    }

    /**
     * 用户视频列表
     */
    fun loadUserMoments(uid: Long, startId: Long) {
        // Example: loadUserMoments(42, 0) with a reply whose lNextId is 17 publishes MomentPage(0,
        // 17, from, vMomWrap).
        val result = videoService?.getMomentList(uid, 3, startId, false)
        newCall(result,
            { onMomentListLoaded(startId, it) }
        )
    }

    private fun onMomentListLoaded(startId: Long, response: ApiResponse<*>) {
        // A missing response or lNextId gives 0, the same value as a first-page startId.
        val nextId =
            (response.data as NotificationResponse<MomentListRsp?>?)?.data?.lNextId ?: 0L
        momentPageData.value = MomentPage(
            startId,
            nextId,
            (response.data as NotificationResponse<*>?)?.from,
            (response.data as NotificationResponse<MomentListRsp?>?)?.data?.vMomWrap
        )
        Log.d("homepage", "moment size=" + (response.data as NotificationResponse<MomentListRsp?>?)?.data?.vMomWrap?.size)
    }


    fun getUid(): Long {
       return loginService?.uid ?: 0L
    }

    /**
     * 获取点赞列表
     */
    fun loadFavorMomentList(uid: Long, startId: Long) {
        // The callback writes into the same momentPageData as the moment loaders, so a caller that
        // issues both cannot tell the results apart by source.
        val result = videoService?.getFavorMomentList(uid, startId, false)
        newCall(result,
            { onFavorMomentListLoaded(startId, it) }
        )
    }

    private fun onFavorMomentListLoaded(startId: Long, response: ApiResponse<*>) {
        val nextId =
            (response.data as NotificationResponse<FavorMomentListRsp?>?)?.data?.lNextId
                ?: 0L
        momentPageData.value = MomentPage(
            startId,
            nextId,
            (response.data as NotificationResponse<*>?)?.from,
            (response.data as NotificationResponse<FavorMomentListRsp?>?)?.data?.vMomWrap
        )
        Log.d("homepage", "favor moment size=" + (response.data as NotificationResponse<FavorMomentListRsp?>?)?.data?.vMomWrap?.size)
    }

    fun getMomentPageData(): MutableLiveData<MomentPage> {
        return momentPageData
    }

    /**
     * 模版作品列表
     */
    fun loadMaterialRecordList(nextId: Long) {
        // Nothing is requested when the user is not logged in, and materialRecordList then keeps
        // its old value.
        if (Axis.getService(LoginService::class.java)?.isLogin() == true) {
            newCall(Axis.getService(LoginService::class.java)!!.getMaterialRecordList(nextId),
                { onMaterialRecordListLoaded(it) }
            )
        }
    }

    private fun onMaterialRecordListLoaded(it: ApiResponse<*>) {
        // postValue queues delivery to the main thread, unlike the value assignments used by the
        // other callbacks.
        materialRecordList.postValue(it.data as MaterialRecordListRsp?)
    }

    fun loadMomentList(uid: Long, startId: Long) {
        loadMomentListPage(uid, startId, false)
    }

    /**
     * 用户视频列表
     */
    fun loadMomentListPage(uid: Long, startId: Long, oriTemp: Boolean) {
        // It differs from loadUserMoments only in the second argument, 1 instead of 3, and in
        // passing oriTemp through.
        val result = videoService?.getMomentList(uid, 1, startId, oriTemp)
        newCall(result,
            { onMomentListRefreshed(startId, it) }
        )
    }

    private fun onMomentListRefreshed(startId: Long, response: ApiResponse<*>) {
        val nextId =
            (response.data as NotificationResponse<MomentListRsp?>?)?.data?.lNextId ?: 0L
        momentPageData.value = MomentPage(
            startId,
            nextId,
            (response.data as NotificationResponse<*>?)?.from,
            (response.data as NotificationResponse<MomentListRsp?>?)?.data?.vMomWrap
        )

        Log.d("homepage", "moment size=" + (response.data as NotificationResponse<MomentListRsp?>?)?.data?.vMomWrap?.size)
    }

    fun getSelfProfile(): UserProfile? {
        return loginService?.userProfile
    }

    fun getUserProfile(): MutableLiveData<UserProfile?> {
        return userProfile
    }

    fun loadUserInfo(uid: Long) {
        // Zero or negative ids are ignored, and userProfile is left as it was.
        if (uid <= 0) return
        // 自己的profile保存在LoginService中
        val loginService = loginService
        // The user's own profile is read from LoginService with no network request.
        if (loginService != null && uid == loginService.uid) {
            this.userProfile.value = loginService.userProfile
        } else {
            newCall(loginService?.getUserInfo(uid),
                { response -> onUserInfoLoaded(response) }
            )
        }
    }

    private fun onUserInfoLoaded(response: ApiResponse<*>) {
        // A failed or empty response sets userProfile to null, so observers must handle null.
        userProfile.value = (response.data as NotificationResponse<UserInfoRsp?>?)?.data?.tProfile
        Log.d("homepage", "nickname: " + (response.data as NotificationResponse<UserInfoRsp?>?)?.data?.tProfile?.tBase?.sNickname)
    }

    fun isLoggedIn(): Boolean {
        return loginService?.isLogin() == true
    }
}

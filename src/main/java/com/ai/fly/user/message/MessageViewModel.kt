/*
 * Fetches one page of notifications of a given type through the user service and publishes it to
 * observers as a NotificationBatch in a LiveData. requestFirstPage starts from cursor 0, and each
 * batch carries the uid, the lNextId cursor from the response, the data source and the list. Any
 * non-null payload also posts an event that resets the notification amount.
 */
package com.ai.fly.user.message

import android.app.Application
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.ai.fly.base.wup.VF.NotificationAmountRsp
import com.ai.fly.login.LoginService
import com.ai.fly.user.UserServiceInternal
import com.dralavo.arch.viewmodel.BaseAndroidViewModel

import notification.RefreshEvent

import app.notify2.NotificationBatch

import org.greenrobot.eventbus.EventBus

import tv.athena.core.axis.Axis

class MessageViewModel(application: Application?) : BaseAndroidViewModel(application) {

    private val userService: UserServiceInternal? = Axis.getService(UserServiceInternal::class.java)
    private val loginService: LoginService? = Axis.getService(LoginService::class.java)
    private val stateLiveData = MutableLiveData<NotificationBatch>()

    /**
     * Falls back to 0 when no LoginService is available from Axis.
     */
    fun getCurrentUid() = loginService?.uid ?: 0L
    fun getStateLiveData(): MutableLiveData<NotificationBatch> = stateLiveData

    fun requestFirstPage(type: Int, uid: Long) {
        requestNotificationList(type,0, uid)
    }

    fun requestNotificationList(type: Int, lastId: Int, uid: Long) {
        val call = userService?.getNotificationList(type, lastId, uid)
        newCall(call) { response ->
            val data = response?.data?.data
            // A missing payload gives cursor 0.
            val lNextId = data?.lNextId ?: 0L
            if (data != null) {
                // Posted for any non-null payload, even an empty list, so listeners set the
                // notification amount to 0 once a page has loaded.
                EventBus.getDefault().post(RefreshEvent(NotificationAmountRsp().apply { iAmount = 0 }))
            }
            Log.d("MESSAGE", "getNotificationList code=${data?.vNotification?.size}")
            // A batch is published even when the payload is null; it then has cursor 0 and a null
            // list.
            stateLiveData.value = NotificationBatch(uid, lNextId, response?.data?.dataFrom, data?.vNotification)
        }
    }
}

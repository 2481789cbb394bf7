/*
 * Axis builds this class for UserService. The unread count is a volatile field that only the
 * setter writes and the getter reads. doGetUnreadMsg never touches that field. It fetches the
 * count on IO and posts it on the main thread through EventBus.
 */
package com.ai.fly.user

import android.app.Activity
import com.ai.fly.user.homepage.UserHomepageActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import notification.RefreshEvent
import org.greenrobot.eventbus.EventBus
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

@ServiceRegister(serviceInterface = UserService::class)
class UserServiceImpl : UserService {

    /**
     * Volatile makes a count set on one thread visible to reads on another.
     */
    @Volatile
    private var unreadMsgCount = 0

    override fun gotoUserHomepage(activity: Activity?, uid: Long) {
        // A null activity opens nothing.
        activity?.let { UserHomepageActivity.start(it, uid) }
    }

    /** A failed request or a non-zero code posts nothing, so the last count stays. */
    override fun doGetUnreadMsg() {
        // Without UserServiceInternal no request is made.
        Axis.getService(UserServiceInternal::class.java)?.getUnreadMsg()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ result ->
                if (result.code == 0 && result.data != null) {
                    EventBus.getDefault().post(RefreshEvent(result.data))
                }
            }, { })
    }

    override fun getUnreadMsgCount(): Int = unreadMsgCount

    override fun setUnreadMsgCount(count: Int) {
        unreadMsgCount = count
    }
}

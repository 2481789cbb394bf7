/*
 * Gives an observable source that emits no UserInfo and instead ends every subscription at once
 * with a fixed error message.
 */
package com.bi.minivideo.main.camera.localvideo.albumchoose

import com.bi.baseapi.service.user.UserInfo
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

// Always reports a failed avatar update.
class AvatarUpdateErrorSubscriber : ObservableOnSubscribe<UserInfo> {
    override fun subscribe(it: ObservableEmitter<UserInfo>) {
        it.onError(Throwable("error update avatar"))
    }
}

package com.dralavo.templatemaker.post.bean

import com.ai.fly.base.wup.VF.MomentWrap

/**
 * The state of a post: [resultCode] 1 posted, 2 waiting for the background's id, 3 and 4 the
 * background's and the video's upload progress, negative a failure (also thrown as the stream's
 * error); the server's code and message, and the moment the post made.
 */
class CustomTmpPostResult(
    var resultCode: Int = 0,
    var tmpPostServerCode: Int = 0,
    var tmpPostServerMsg: String? = null,
    var momentWrap: MomentWrap? = null
) : RuntimeException(tmpPostServerMsg) {
    var bgVideoPostProgress: Float = 0f
    var customTmpPostProgress: Float = 0f
}

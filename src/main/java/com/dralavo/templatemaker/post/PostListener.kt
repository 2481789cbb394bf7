package com.dralavo.templatemaker.post

import com.dralavo.templatemaker.post.bean.CustomTmpPostResult

/** Hears a post of the template maker: the uploads' progress (0 to 1) and its result. */
interface PostListener {
    fun onBgVideoProgress(progress: Float)

    fun onCustomTmpProgress(progress: Float)

    fun onPostResult(postResult: CustomTmpPostResult)
}

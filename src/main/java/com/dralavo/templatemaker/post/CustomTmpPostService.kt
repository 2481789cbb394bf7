/*
 * Declares the upload operations for a custom template and for a background video. Each operation
 * returns an Observable that may be null.
 */
package com.dralavo.templatemaker.post

import com.dralavo.templatemaker.post.bean.CustomTmpPostParam
import com.dralavo.templatemaker.post.bean.CustomTmpPostResult
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import bgmodel.BgVideoLogResult as BgVideoResult
import com.dralavo.templatemaker.post.bean.BgVideoPostParam
import tv.athena.annotation.ProguardKeepClass

@ProguardKeepClass
interface CustomTmpPostService {

    /**
     * The listener, which may be null, receives the staged progress and the final result of the
     * post.
     */
    fun postCustomTmp(param: CustomTmpPostParam, listener: PostListener?): Observable<CustomTmpPostResult>?

    fun postBgVideo(param: BgVideoPostParam, completeCallback: Consumer<Float>?): Observable<BgVideoResult>?
}

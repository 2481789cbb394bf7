/*
 * Declares the upload contract for pro-edit material: post parameters plus an optional progress
 * listener in, and a possibly null Observable of the upload result out.
 */
package com.ai.material.pro.post

import com.ai.material.pro.bean.ProMaterialPostParam
import com.ai.material.pro.post.bean.ProMaterialUploadResult
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import tv.athena.annotation.ProguardKeepClass

@ProguardKeepClass
interface ProEditPostService {
    /**
     * @param progressListener 0~1.0f
     */
    fun uploadProEditMaterial(postParam: ProMaterialPostParam, progressListener: Consumer<Float>?): Observable<ProMaterialUploadResult>?
}

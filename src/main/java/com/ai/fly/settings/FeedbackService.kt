package com.ai.fly.settings

import com.ai.fly.base.bean.FeedbackResult
import io.reactivex.Observable

/**
 * Sends user feedback and app error reports to the feedback system.
 */
interface FeedbackService {

    /**
     * A feedback from the feedback screen: [fromType] the screen it came from, [problemType] the
     * picked problem, with an optional contact, material and image.
     */
    fun feedback(
        fromType: Int,
        content: String,
        problemType: Int,
        contact: String?,
        materialId: String?,
        imagePath: String?
    ): Observable<FeedbackResult>?

    fun feedbackAppError(errorMsg: String, type: Int, materialId: String?)

    fun feedbackAppError(errorMsg: String, type: Int)

    fun feedbackAppError(params: Map<String, String>, type: Int, materialId: String?)

    fun feedbackAppError(params: Map<String, String>, type: Int)
}

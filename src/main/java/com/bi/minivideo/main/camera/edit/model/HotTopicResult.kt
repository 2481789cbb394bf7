/*
 * Wraps one hot topic response: an integer code and its list.
 */
package com.bi.minivideo.main.camera.edit.model

import com.yy.mobile.util.DontProguardClass

@DontProguardClass
data class HotTopicResult(
            val code: Int,
            val data: HotTopicResultList
)

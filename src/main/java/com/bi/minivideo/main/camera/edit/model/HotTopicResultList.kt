/*
 * Holds the HotTopicInfo entries carried inside a HotTopicResult.
 */
package com.bi.minivideo.main.camera.edit.model

import com.yy.mobile.util.DontProguardClass

@DontProguardClass
data class HotTopicResultList(
    val list : List<HotTopicInfo>
)

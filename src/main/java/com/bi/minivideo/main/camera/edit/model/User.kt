/*
 * Holds a topic publisher's id plus nickname and avatar URLs, each nullable.
 */
package com.bi.minivideo.main.camera.edit.model

import com.yy.mobile.util.DontProguardClass

@DontProguardClass
data class User(
    val uid: Long,
    val nickName: String?,
    val avatarUrl: String?,
    val hdAvatarUrl: String?
)

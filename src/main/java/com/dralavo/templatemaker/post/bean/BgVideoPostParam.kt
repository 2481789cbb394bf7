package com.dralavo.templatemaker.post.bean

/** A background video to post: its file and, when there is one, its cover. */
class BgVideoPostParam(var videoPath: String? = null, var coverPath: String? = null)

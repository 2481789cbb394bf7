package com.dralavo.templatemaker.post.bean

/** The failure of a background's post: -3 its upload, -5 its log on the server. */
class BgVideoPostResult(val resultCode: Int) : RuntimeException("bg video post failed: $resultCode")

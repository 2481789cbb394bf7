package com.ai.fly.biz.widget

/** Where a video goes on Facebook. */
enum class FBShareType {
    REELS,
    STORIES,
    FEED
}

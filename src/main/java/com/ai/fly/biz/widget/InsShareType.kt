package com.ai.fly.biz.widget

/** Where a video goes on Instagram. */
enum class InsShareType {
    FEED,
    STORIES,
    CHAT
}

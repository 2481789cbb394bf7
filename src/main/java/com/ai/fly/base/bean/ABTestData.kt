package com.ai.fly.base.bean

/**
 * The A/B-test flags the server assigns to this user; a flag is on when it is 1. The two report
 * settings stay null when the server leaves them out.
 */
class ABTestData {
    var postMoment: Int = 0
    var videoWallpaper: Int = 0
    var materialHot: Int = 0
    var materialSubLock: Int = 0
    var inputBeanAdTest: Int = 0
    var userUndertakeTest: Int = 0
    var materialShowReportInterval: Int? = null
    var materialShowReportMaxCache: Int? = null

    override fun toString(): String =
        "ABTestData(postMoment=$postMoment, videoWallpaper=$videoWallpaper, materialHot=$materialHot, " +
            "materialSubLock=$materialSubLock, inputBeanAdTest=$inputBeanAdTest, " +
            "userUndertakeTest=$userUndertakeTest, materialShowReportInterval=$materialShowReportInterval, " +
            "materialShowReportMaxCache=$materialShowReportMaxCache)"
}

package com.ai.fly.base.bean

/** Reply of the A/B-test lookup. */
class ABTestDataRsp : BasicRestResponse() {
    var data: ABTestData? = null
}

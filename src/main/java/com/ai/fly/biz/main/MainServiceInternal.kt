package com.ai.fly.biz.main

import com.ai.fly.base.wup.VF.LaunchRsp
import io.reactivex.Observable

/** The main screen's server calls. */
interface MainServiceInternal {

    /** The launch call (WUP); its answer carries the country the servers place the user in. */
    fun doLaunch(simOperator: String?): Observable<LaunchRsp>
}

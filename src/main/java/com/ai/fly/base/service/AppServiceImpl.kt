/*
 * Supplies the package name from the runtime context and a fixed app name to code that looks up
 * AppService.
 */
package com.ai.fly.base.service

import com.bi.basesdk.AppService
import com.dralavo.commonutil.system.RuntimeContext
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = AppService::class)
class AppServiceImpl :
    AppService {
    override fun pkgName(): String {
        return RuntimeContext.getPackageName()
    }

    override fun appName(): String {
        return "MvBit"
    }

}

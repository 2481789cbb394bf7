/*
 * Builds the PushService for the axis lookup, returning a new PushServiceImpl on each call.
 */
package com.melvirex.vfly

import com.midaza.push.PushServiceImpl
import tv.athena.core.axis.AxisProvider

class `PushService$$AxisBinder` : AxisProvider<PushService> {
    override fun buildAxisPoint(clazz: Class<PushService>): PushService {
        return PushServiceImpl()
    }
}

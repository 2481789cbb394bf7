/*
 * Supplies the Axis lookup with a new PayServiceImpl each time a PayService axis point is built.
 */
package com.ai.fly.pay

import com.ai.fly.pay.inapp.PayServiceImpl
import tv.athena.core.axis.AxisProvider

class `PayService$$AxisBinder` : AxisProvider<PayService> {
    override fun buildAxisPoint(
        axisPointClass: Class<PayService>
    ): PayService {
        return PayServiceImpl()
    }
}

package com.ai.fly.commopt;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for PhpStatisticsService; it builds the PhpStatisticsServiceImp registered for it with @ServiceRegister.
 */
public final class PhpStatisticsService$$AxisBinder implements AxisProvider<PhpStatisticsService> {

    @Override
    public PhpStatisticsService buildAxisPoint(final Class<PhpStatisticsService> clazz) {
        return new PhpStatisticsServiceImp();
    }
}

package com.ai.fly.base.service;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for ABTestService; it builds the ABTestServiceImpl registered for it with @ServiceRegister.
 */
public final class ABTestService$$AxisBinder implements AxisProvider<ABTestService> {

    @Override
    public ABTestService buildAxisPoint(final Class<ABTestService> clazz) {
        return new ABTestServiceImpl();
    }
}

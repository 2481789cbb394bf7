package com.ai.fly.base.service;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for IndiaCheckService; it builds the IndiaCheckServiceImpl registered for it with @ServiceRegister.
 */
public final class IndiaCheckService$$AxisBinder implements AxisProvider<IndiaCheckService> {

    @Override
    public IndiaCheckService buildAxisPoint(final Class<IndiaCheckService> clazz) {
        return new IndiaCheckServiceImpl();
    }
}

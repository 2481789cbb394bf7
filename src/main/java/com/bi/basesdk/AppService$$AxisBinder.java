package com.bi.basesdk;

import com.ai.fly.base.service.AppServiceImpl;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for AppService; it builds the AppServiceImpl registered for it with @ServiceRegister.
 */
public final class AppService$$AxisBinder implements AxisProvider<AppService> {

    @Override
    public AppService buildAxisPoint(final Class<AppService> clazz) {
        return new AppServiceImpl();
    }
}

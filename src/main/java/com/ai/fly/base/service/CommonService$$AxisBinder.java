package com.ai.fly.base.service;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for CommonService; it builds the CommonServiceImpl registered for it with @ServiceRegister.
 */
public final class CommonService$$AxisBinder implements AxisProvider<CommonService> {

    @Override
    public CommonService buildAxisPoint(final Class<CommonService> clazz) {
        return new CommonServiceImpl();
    }
}

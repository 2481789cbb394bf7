package com.ai.fly.base.service;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for VFlyApkService; it builds the VFlyApkServiceImpl registered for it with @ServiceRegister.
 */
public final class VFlyApkService$$AxisBinder implements AxisProvider<VFlyApkService> {

    @Override
    public VFlyApkService buildAxisPoint(final Class<VFlyApkService> clazz) {
        return new VFlyApkServiceImpl();
    }
}

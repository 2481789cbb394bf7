package com.ai.fly.base.service;

import com.ai.fly.utils.froceupgrade.ForceUpgradeServiceImpl;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for ForcedUpgradeService; it builds the ForceUpgradeServiceImpl registered for it with @ServiceRegister.
 */
public final class ForcedUpgradeService$$AxisBinder implements AxisProvider<ForcedUpgradeService> {

    @Override
    public ForcedUpgradeService buildAxisPoint(final Class<ForcedUpgradeService> clazz) {
        return new ForceUpgradeServiceImpl();
    }
}

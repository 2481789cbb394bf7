/*
 * Axis builds the MainServiceInternal service through this binder, which returns a new
 * MainServiceInternalImpl on every call.
 */
package com.ai.fly.biz.main;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for MainServiceInternal.
 */
public final class MainServiceInternal$$AxisBinder implements AxisProvider<MainServiceInternal> {

    @Override
    public MainServiceInternal buildAxisPoint(final Class<MainServiceInternal> clazz) {
        return new MainServiceInternalImpl();
    }
}

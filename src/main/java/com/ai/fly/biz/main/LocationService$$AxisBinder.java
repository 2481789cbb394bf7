package com.ai.fly.biz.main;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for LocationService.
 */
public final class LocationService$$AxisBinder implements AxisProvider<LocationService> {

    @Override
    public LocationService buildAxisPoint(final Class<LocationService> clazz) {
        return new LocationServiceImpl();
    }
}

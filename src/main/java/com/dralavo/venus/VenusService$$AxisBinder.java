package com.dralavo.venus;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for VenusService; it builds the app's VenusServiceImpl.
 */
public final class VenusService$$AxisBinder implements AxisProvider<VenusService> {

    @Override
    public VenusService buildAxisPoint(final Class<VenusService> clazz) {
        return new VenusServiceImpl();
    }
}

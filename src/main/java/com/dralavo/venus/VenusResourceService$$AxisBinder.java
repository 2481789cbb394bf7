package com.dralavo.venus;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for VenusResourceService; it builds the VenusResourceServiceImpl registered for it with @ServiceRegister.
 */
public final class VenusResourceService$$AxisBinder implements AxisProvider<VenusResourceService> {

    @Override
    public VenusResourceService buildAxisPoint(final Class<VenusResourceService> clazz) {
        return new VenusResourceServiceImpl();
    }
}

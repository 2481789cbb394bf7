package com.dralavo.venus;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for VenusResourceInternal; it builds the VenusResourceInternal registered for it with @ServiceRegister.
 */
public final class VenusResourceInternal$$AxisBinder implements AxisProvider<VenusResourceInternal> {

    @Override
    public VenusResourceInternal buildAxisPoint(final Class<VenusResourceInternal> clazz) {
        return new VenusResourceInternal();
    }
}

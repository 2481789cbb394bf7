package com.ai.fly.commopt;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for CommOptExtService; it builds the CommOptExtServiceImpl registered for it with @ServiceRegister.
 */
public final class CommOptExtService$$AxisBinder implements AxisProvider<CommOptExtService> {

    @Override
    public CommOptExtService buildAxisPoint(final Class<CommOptExtService> clazz) {
        return new CommOptExtServiceImpl();
    }
}

package com.ai.fly.video;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for StatusVideoService; it builds the StatusVideoServiceImpl registered for it with @ServiceRegister.
 */
public final class StatusVideoService$$AxisBinder implements AxisProvider<StatusVideoService> {

    @Override
    public StatusVideoService buildAxisPoint(final Class<StatusVideoService> clazz) {
        return new StatusVideoServiceImpl();
    }
}

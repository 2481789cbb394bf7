package com.ai.fly.video;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for VideoShareService; it builds the VideoShareServiceImpl registered for it with @ServiceRegister.
 */
public final class VideoShareService$$AxisBinder implements AxisProvider<VideoShareService> {

    @Override
    public VideoShareService buildAxisPoint(final Class<VideoShareService> clazz) {
        return new VideoShareServiceImpl();
    }
}

package com.ai.fly.video;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for VideoService; it builds the VideoServiceImpl registered for it with @ServiceRegister.
 */
public final class VideoService$$AxisBinder implements AxisProvider<VideoService> {

    @Override
    public VideoService buildAxisPoint(final Class<VideoService> clazz) {
        return new VideoServiceImpl();
    }
}

package com.ai.material;

import com.ai.material.pro.VideoEditor3Impl;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for IVideoEditor3Service; it builds the VideoEditor3Impl registered for it with @ServiceRegister.
 */
public final class IVideoEditor3Service$$AxisBinder implements AxisProvider<IVideoEditor3Service> {

    @Override
    public IVideoEditor3Service buildAxisPoint(final Class<IVideoEditor3Service> clazz) {
        return new VideoEditor3Impl();
    }
}

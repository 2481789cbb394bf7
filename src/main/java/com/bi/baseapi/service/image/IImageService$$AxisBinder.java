package com.bi.baseapi.service.image;

import com.bi.basesdk.image.GlideImageService;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for IImageService; it builds the GlideImageService registered for it with @ServiceRegister.
 */
public final class IImageService$$AxisBinder implements AxisProvider<IImageService> {

    @Override
    public IImageService buildAxisPoint(final Class<IImageService> clazz) {
        return new GlideImageService();
    }
}

package com.dralavo.onlinegallery;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for OnlineGalleryInternal; it builds the OnlineGalleryInternal registered for it with @ServiceRegister.
 */
public final class OnlineGalleryInternal$$AxisBinder implements AxisProvider<OnlineGalleryInternal> {

    @Override
    public OnlineGalleryInternal buildAxisPoint(final Class<OnlineGalleryInternal> clazz) {
        return new OnlineGalleryInternal();
    }
}

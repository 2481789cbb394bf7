package com.ai.fly.base.service;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for ShareService; it builds the ShareServiceImpl registered for it with @ServiceRegister.
 */
public final class ShareService$$AxisBinder implements AxisProvider<ShareService> {

    @Override
    public ShareService buildAxisPoint(final Class<ShareService> clazz) {
        return new ShareServiceImpl();
    }
}

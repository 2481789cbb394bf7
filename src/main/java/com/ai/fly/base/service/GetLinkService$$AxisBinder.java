package com.ai.fly.base.service;

import com.ai.fly.utils.link.LinkServiceImpl;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for GetLinkService; it builds the LinkServiceImpl registered for it with @ServiceRegister.
 */
public final class GetLinkService$$AxisBinder implements AxisProvider<GetLinkService> {

    @Override
    public GetLinkService buildAxisPoint(final Class<GetLinkService> clazz) {
        return new LinkServiceImpl();
    }
}

package com.ai.material.pro.post;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for ProEditPostService; it builds the ProEditPostServiceImp registered for it with @ServiceRegister.
 */
public final class ProEditPostService$$AxisBinder implements AxisProvider<ProEditPostService> {

    @Override
    public ProEditPostService buildAxisPoint(final Class<ProEditPostService> clazz) {
        return new ProEditPostServiceImp();
    }
}

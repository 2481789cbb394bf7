package com.bi.musicstorewrapper;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for IMusicStoreService; it builds the MusicStoreServiceImpl registered for it with @ServiceRegister.
 */
public final class IMusicStoreService$$AxisBinder implements AxisProvider<IMusicStoreService> {

    @Override
    public IMusicStoreService buildAxisPoint(final Class<IMusicStoreService> clazz) {
        return new MusicStoreServiceImpl();
    }
}

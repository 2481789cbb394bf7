package com.bi.minivideo.data.core;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for ICameraCore; it builds CameraCoreImpl.
 */
public final class ICameraCore$$AxisBinder implements AxisProvider<ICameraCore> {

    @Override
    public ICameraCore buildAxisPoint(final Class<ICameraCore> clazz) {
        return new CameraCoreImpl();
    }
}

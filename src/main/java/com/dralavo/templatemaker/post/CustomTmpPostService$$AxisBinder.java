package com.dralavo.templatemaker.post;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for CustomTmpPostService; it builds the CustomTmpPostServiceImp registered for it with @ServiceRegister.
 */
public final class CustomTmpPostService$$AxisBinder implements AxisProvider<CustomTmpPostService> {

    @Override
    public CustomTmpPostService buildAxisPoint(final Class<CustomTmpPostService> clazz) {
        return new CustomTmpPostServiceImp();
    }
}

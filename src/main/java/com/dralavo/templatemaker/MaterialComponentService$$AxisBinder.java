package com.dralavo.templatemaker;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for MaterialComponentService; it builds the MaterialComponentServiceImpl registered for it with @ServiceRegister.
 */
public final class MaterialComponentService$$AxisBinder implements AxisProvider<MaterialComponentService> {

    @Override
    public MaterialComponentService buildAxisPoint(final Class<MaterialComponentService> clazz) {
        return new MaterialComponentServiceImpl();
    }
}

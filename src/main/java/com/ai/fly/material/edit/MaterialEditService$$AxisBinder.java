package com.ai.fly.material.edit;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for MaterialEditService; it builds the MaterialEditServiceImpl registered for it with @ServiceRegister.
 */
public final class MaterialEditService$$AxisBinder implements AxisProvider<MaterialEditService> {

    @Override
    public MaterialEditService buildAxisPoint(final Class<MaterialEditService> clazz) {
        return new MaterialEditServiceImpl();
    }
}

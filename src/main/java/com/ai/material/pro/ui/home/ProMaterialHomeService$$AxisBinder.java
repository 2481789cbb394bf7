package com.ai.material.pro.ui.home;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for ProMaterialHomeService; it builds the ProProMaterialHomeServiceImpl registered for it with @ServiceRegister.
 */
public final class ProMaterialHomeService$$AxisBinder implements AxisProvider<ProMaterialHomeService> {

    @Override
    public ProMaterialHomeService buildAxisPoint(final Class<ProMaterialHomeService> clazz) {
        return new ProProMaterialHomeServiceImpl();
    }
}

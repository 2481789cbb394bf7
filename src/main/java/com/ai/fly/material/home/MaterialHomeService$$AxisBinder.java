/*
 * Registers the Axis factory for MaterialHomeService, which supplies MaterialHomeServiceImpl and
 * ignores the requested class.
 */
package com.ai.fly.material.home;

import tv.athena.core.axis.AxisProvider;

public final class MaterialHomeService$$AxisBinder implements AxisProvider<MaterialHomeService> {

    @Override
    public MaterialHomeService buildAxisPoint(final Class<MaterialHomeService> clazz) {
        // Each call builds a new MaterialHomeServiceImpl.
        return new MaterialHomeServiceImpl();
    }
}

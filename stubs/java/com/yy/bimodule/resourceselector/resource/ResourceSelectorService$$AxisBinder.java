// Stand-in (see ResourceSelector): the Axis binder of the picker module's ResourceSelectorService.
package com.yy.bimodule.resourceselector.resource;

import tv.athena.core.axis.AxisProvider;

public final class ResourceSelectorService$$AxisBinder implements AxisProvider<ResourceSelectorService> {

    @Override
    public ResourceSelectorService buildAxisPoint(final Class<ResourceSelectorService> clazz) {
        return new ResourceSelectorServiceImpl();
    }
}

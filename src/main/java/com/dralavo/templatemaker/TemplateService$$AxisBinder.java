package com.dralavo.templatemaker;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for TemplateService; it builds the TemplateServiceImpl registered for it with @ServiceRegister.
 */
public final class TemplateService$$AxisBinder implements AxisProvider<TemplateService> {

    @Override
    public TemplateService buildAxisPoint(final Class<TemplateService> clazz) {
        return new TemplateServiceImpl();
    }
}

package com.dralavo.templatemaker;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for TemplateSessionManager; it builds the TemplateSessionManagerImpl registered for it with @ServiceRegister.
 */
public final class TemplateSessionManager$$AxisBinder implements AxisProvider<TemplateSessionManager> {

    @Override
    public TemplateSessionManager buildAxisPoint(final Class<TemplateSessionManager> clazz) {
        return new TemplateSessionManagerImpl();
    }
}

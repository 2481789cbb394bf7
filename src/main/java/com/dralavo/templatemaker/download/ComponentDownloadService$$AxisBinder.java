package com.dralavo.templatemaker.download;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for ComponentDownloadService; it builds the ComponentDownloadManager registered for it with @ServiceRegister.
 */
public final class ComponentDownloadService$$AxisBinder implements AxisProvider<ComponentDownloadService> {

    @Override
    public ComponentDownloadService buildAxisPoint(final Class<ComponentDownloadService> clazz) {
        return new ComponentDownloadManager();
    }
}

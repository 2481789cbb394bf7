package com.ai.fly.base.service;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for ReportService; it builds the ReportServiceImpl registered for it with @ServiceRegister.
 */
public final class ReportService$$AxisBinder implements AxisProvider<ReportService> {

    @Override
    public ReportService buildAxisPoint(final Class<ReportService> clazz) {
        return new ReportServiceImpl();
    }
}

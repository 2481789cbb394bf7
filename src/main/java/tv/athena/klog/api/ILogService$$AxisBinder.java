package tv.athena.klog.api;

import tv.athena.core.axis.AxisProvider;
import tv.athena.klog.hide.KLogService;

/**
 * Axis asks this binder for ILogService; it builds the app's file log service.
 */
public final class ILogService$$AxisBinder implements AxisProvider<ILogService> {

    @Override
    public ILogService buildAxisPoint(final Class<ILogService> clazz) {
        return new KLogService();
    }
}

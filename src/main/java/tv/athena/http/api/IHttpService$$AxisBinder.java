package tv.athena.http.api;

import tv.athena.http.HttpService;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for IHttpService; it builds the HttpService registered for it with @ServiceRegister.
 */
public final class IHttpService$$AxisBinder implements AxisProvider<IHttpService> {

    @Override
    public IHttpService buildAxisPoint(final Class<IHttpService> clazz) {
        return new HttpService();
    }
}

package tv.athena.http.api;

import java.util.Map;

import tv.athena.http.api.callback.ICallback;

/** One request built by {@link IHttpService#create}; the response body is read as T. */
public interface IRequest<T> {

    String getUrl();

    IRequest<T> addHeaders(Map<String, String> headers);

    /** Sends the request; the outcome reaches the callback on OkHttp's thread. */
    void execute(ICallback<T> callback);

    boolean cancel();

    boolean isCanceled();
}

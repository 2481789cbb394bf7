package tv.athena.http.api;

public interface IResponse<T> {

    String getHeader(String key);

    /** The body converted to the request's result type, or null when it cannot be. */
    T getResult();

    int getStatusCode();
}

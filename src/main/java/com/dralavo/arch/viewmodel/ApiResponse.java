package com.dralavo.arch.viewmodel;

/**
 * One result delivered by {@link BaseViewModel#newCall}: either the emitted item or the error that
 * ended the call. Callers read the item under several names (data, result, resultData, payload);
 * all of them hold the same value.
 */
public class ApiResponse<T> {

    public final T data;
    public final T result;
    public final T resultData;
    public final T payload;
    public final Throwable error;

    public ApiResponse(T data, Throwable error) {
        this.data = data;
        this.result = data;
        this.resultData = data;
        this.payload = data;
        this.error = error;
    }

    @Override
    public String toString() {
        return "ApiResponse{data=" + data + ", error=" + error + "}";
    }
}

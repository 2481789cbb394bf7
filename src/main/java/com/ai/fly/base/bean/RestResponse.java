package com.ai.fly.base.bean;

/** A PHP reply whose payload is in data. */
public class RestResponse<T> extends BasicRestResponse {
    public T data;
}

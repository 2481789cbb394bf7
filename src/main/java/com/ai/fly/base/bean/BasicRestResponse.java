package com.ai.fly.base.bean;

/** The fields every PHP reply has: a result code (negative on failure) and a message. */
public class BasicRestResponse {
    public int code;
    public String msg;
}

package com.gallarix.auditsdk.data.model;

/**
 * The audit server's answer: code "000000" with data, or another code with its message.
 */
public class Data<T> {
    public String code;
    public String message;
    public T data;
}

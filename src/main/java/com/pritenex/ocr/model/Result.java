package com.pritenex.ocr.model;

/**
 * What a module answers a page: whether it succeeded, a message, and its data.
 */
public class Result<T> {
    private final boolean success;
    private final String msg;
    private final T data;

    public Result(boolean success, String msg) {
        this(success, msg, null);
    }

    public Result(boolean success, String msg, T data) {
        this.success = success;
        this.msg = msg;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}

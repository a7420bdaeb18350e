package com.fintech.fps.api;

/**
 * 回调接口
 */
public interface Callback {

    /**
     * 成功回调
     * @param fid 文件ID
     */
    void success(String fid);
    /**
     * 失败回调
     * @param errorCode 错误码
     * @param message 错误详细描述
     */
    void fail(int errorCode, String message);
}

package com.fintech.fps.api;

import java.io.File;

/**
 * 下载回调
 */
public interface DownloadCallback {

    /**
     * Called with the saved file when a download succeeds.
     */
    void success(File file);
    /**
     * 失败回调
     * @param errorCode 错误码
     * @param message 错误详细描述
     */
    void fail(int errorCode, String message);
}

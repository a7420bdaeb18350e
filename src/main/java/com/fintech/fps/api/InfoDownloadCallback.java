package com.fintech.fps.api;

import java.io.File;

import org.json.JSONObject;

/**
 * 带附加JSON信息的下载回调, DownloadCallback中原有的回调接口被屏蔽.
 */
public abstract class InfoDownloadCallback implements DownloadCallback {

    /**
     * Subclasses get results only through these overloads; the plain DownloadCallback methods are
     * final and do nothing.
     */
    public abstract void success(File file, JSONObject obj);
    public abstract void fail(int errorCode, String message, JSONObject obj);

    /**
     * 屏蔽原有的回调接口.
     * @param file 文件
     */
    @Override
    public final void success(File file) {

    }

    /**
     * 屏蔽原有的回调接口.
     * @param errorCode 错误码
     * @param message 错误详细描述
     */
    @Override
    public final void fail(int errorCode, String message) {

    }
}

package com.fintech.fps.api;

import org.json.JSONObject;

/**
 * 带附加JSON信息的回调, 原有的回调接口被屏蔽.
 */
public abstract class InfoCallback implements Callback {

    /**
     * Implement these two overloads; the inherited Callback methods are final and empty, so
     * results reach subclasses only here.
     */
    public abstract void success(String fid, JSONObject obj);
    public abstract void fail(int errorCode, String message, JSONObject obj);

    /**
     * 屏蔽原有的回调接口.
     * @param fid 文件ID
     */
    @Override
    public final void success(String fid) {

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

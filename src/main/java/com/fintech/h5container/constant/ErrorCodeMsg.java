/*
 * Builds the JSON error objects that plugins hand to a page. Every getter calls getError with a
 * fixed message and code, from 1001 to 1010 or 2002, and returns a new object each time.
 */
package com.fintech.h5container.constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The errors the plugins answer a page with, as {"code": int, "message": text}.
 */
public final class ErrorCodeMsg {
    private ErrorCodeMsg() {
    }

    /**
     * Callers may add fields to the returned object, since no other caller shares it. With the
     * org.json put, a null message removes the key, so the object then has only "code".
     */
    public static JSONObject getError(String message, int code) {
        JSONObject error = new JSONObject();
        try {
            error.put("code", code);
            error.put("message", message);
        } catch (JSONException e) {
            // The key is a fixed, non-null name and the value is an int or a String, so put does
            // not fail here; its checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return error;
    }

    public static JSONObject getQHMsgLoseParas() {
        return getError("缺少参数", 1001);
    }

    public static JSONObject getQHMsgNoAuthority() {
        return getError("没有权限", 1002);
    }

    public static JSONObject getQHMsgNoGeoAuthority() {
        return getError("没有定位权限", 1003);
    }

    public static JSONObject getQHMsgNoContactAuthority() {
        return getError("没有通讯录权限", 1004);
    }

    public static JSONObject getQHMsgStorageAuthority() {
        return getError("没有存储权限", 1005);
    }

    public static JSONObject getQHMsgNoCamera() {
        return getError("相机不可用", 1006);
    }

    public static JSONObject getQHMsgNoPhotoPlugin() {
        return getError("没有可用的相册", 1007);
    }

    public static JSONObject getQHMsgFaceRecognitionFailed() {
        return getError("人脸识别失败", 1008);
    }

    public static JSONObject getQHMsgAbandonUsePlugin() {
        return getError("用户取消", 1009);
    }

    public static JSONObject getQHMsgOther() {
        return getError("其他错误", 1010);
    }

    /**
     * Channel errors use 2002, outside the 1001–1010 range of the other getters, so a page can
     * tell them apart by code alone.
     */
    public static JSONObject getErrorChannel() {
        return getError("渠道不存在", 2002);
    }
}

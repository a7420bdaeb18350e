/*
 * Maps a permission string to one of six constants by matching its ending against each constant's
 * code. Each constant also carries a display label. Empty or unmatched input falls back to CAMERA.
 */
package com.fintech.h5container;

import android.text.TextUtils;

/**
 * 定义h5可能使用的权限，按权限字符串的结尾与 code 匹配
 * @see #fromPermissionString(String)
 */
public enum PermissionType {

    CAMERA("CAMERA",        "相机"),
    LOCATION("LOCATION",    "定位"),
    SDCARD("STORAGE",       "存储"),
    CONTACTS("CONTACTS",    "联系人"),
    AUDIO("AUDIO",          "麦克风"),
    PERMISSION("permission", "权限");

    PermissionType(String code, String label){
        this.code = code;
        this.label = label;
    }

    private String label;
    private String code;

    public static PermissionType fromPermissionString(String permString){
        if (TextUtils.isEmpty(permString))
            return CAMERA;
        PermissionType[] types = values();
        for (PermissionType type : types){
            // Constants are tried in declaration order and the match is case-sensitive, e.g.
            // "android.permission.READ_EXTERNAL_STORAGE" ends with "STORAGE" and yields SDCARD.
            if(permString.endsWith(type.getCode()))
                return type;
        }
        // Unmatched input, e.g. "android.permission.READ_PHONE_STATE", also yields CAMERA.
        return CAMERA;
    }

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }

}

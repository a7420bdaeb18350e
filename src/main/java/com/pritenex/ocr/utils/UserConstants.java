/*
 * Four fixed string keys, each with a value that mirrors its constant name.
 */
package com.pritenex.ocr.utils;

public class UserConstants {
    public static final String IDNAME = "IdName";
    public static final String IDNUM = "IdNum";
    public static final String BYTES1 = "bytes1";
    public static final String BYTES2 = "bytes2";

}

package com.fintech.h5container.utils;

import android.content.Context;
import android.content.SharedPreferences;

 public class SpUtils {
    /**
     * 存数据
     *
     * @param context
     * @param fileName
     * @param key
     * @param object
     */
    public static boolean putPreference(Context context, String fileName, String key, Object object) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                fileName, Context.MODE_PRIVATE);
        // Dispatches on the simple class name. A null object throws before anything is written.
        // commit() is synchronous, and its success is returned; a type it cannot store gives false.
        String type = object.getClass().getSimpleName();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        boolean result = false;
        if (sharedPreferences != null) {
            //判断存值的类型
            if ("String".equals(type)) {
                editor.putString(key, (String) object);
            } else if ("Integer".equals(type)) {
                editor.putInt(key, (Integer) object);
            } else if ("Boolean".equals(type)) {
                editor.putBoolean(key, (Boolean) object);
            } else if ("Long".equals(type)) {
                editor.putLong(key, (Long) object);
            } else if ("Float".equals(type)) {
                editor.putFloat(key, (Float) object);
            } else {
                return false;
            }
            result = editor.commit();
        }
        return result;
    }
}

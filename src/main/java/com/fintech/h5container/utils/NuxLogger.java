/*
 * Singleton enum that forwards info and error messages to a logging API it finds by class name at
 * runtime through reflection, so nothing here links against that library. A missing class is
 * caught and logged with LOG.e. A missing method, or a failed lookup or invocation, is printed by
 * invokeStatic, which then returns null.
 */
package com.fintech.h5container.utils;

import android.text.TextUtils;

import com.fintech.h5container.core.LOG;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public enum NuxLogger {

    INSTANCE;

    private String tag = getClass().getSimpleName();

    //通过反射调用静态方法
    public static Object invokeStatic(Class<?> target,
                                      String method, Object[] params, Class<?>[] paramTypes) {
        try {
            Method m = target.getMethod(method, paramTypes);
            return m.invoke(null, params);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String apiClassName;

    /**
     * The only assignment to apiClassName, so after the first call it always holds this class
     * name.
     */
    private void initApiClassName() {
        if (TextUtils.isEmpty(apiClassName)) {
            apiClassName = "com.fintech.nuxlog.api.NuxLogAPI";
        }
    }

    /**
     * The target must declare a public method info(String, Class, String) with exactly these
     * types, or the lookup fails and nothing is logged.
     */
    public void info(String productId, Class c, String message) {
        initApiClassName();
        try {
            invokeStatic(Class.forName(apiClassName), "info",
                    new Object[]{productId, c, message},
                    new Class[]{String.class, Class.class, String.class});
        } catch (Exception e) {
            // Reached when Class.forName throws, for example when the API class is not on the
            // classpath.
            LOG.e(tag, e.toString());
        }
    }

    public void error(String productId, Class c, String message) {
        initApiClassName();
        try {
            invokeStatic(Class.forName(apiClassName), "error",
                    new Object[]{productId, c, message},
                    new Class[]{String.class, Class.class, String.class});
        } catch (Exception e) {
            LOG.e(tag, e.toString());
        }
    }

}

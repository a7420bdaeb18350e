/*
 * Creates its value on the first get and reuses it afterwards; create runs again on each get for
 * as long as it returns null.
 */
package com.gallarix.auditsdk.util;

public abstract class LazyValue<T> {
    private volatile T value;

    protected abstract T create();

    public final T get() {
        if (value == null) {
            synchronized (this) {
                if (value == null) {
                    value = create();
                }
            }
        }
        return value;
    }
}

/*
 * Counts activities that are started and not yet stopped, to tell when the app as a whole enters
 * or leaves the foreground. The count rises in onActivityStarted and falls in onActivityStopped.
 * Listeners get onForeground when it goes from 0 to 1 and onBackground when it returns to 0, so
 * moving between the app's own activities fires nothing, because the next start comes before the
 * previous stop. register needs a non-null context and should run before the activities it should
 * count are started.
 */
package com.fintech.h5container.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 前后台切换监听
 */
public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Starts at 0. Activities already started when register ran are not counted.
     */
    private int activeCount;

    private List<ForegroundListener> listeners = new ArrayList<>();

    private static class Holder {
        private static ForegroundMonitor instance = new ForegroundMonitor();
    }

    private ForegroundMonitor() {
    }

    public static ForegroundMonitor getInstance() {
        return ForegroundMonitor.Holder.instance;
    }

    public void register(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context should not be null");
        }
        Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Duplicates are ignored, so each listener is notified once per transition.
     */
    public void addListener(ForegroundListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(ForegroundListener listener) {
        if (!listeners.contains(listener)) {
            return;
        }
        listeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        activeCount++;

        if (activeCount == 1) {
            // The list is iterated directly, so adding or removing a listener from inside a
            // callback would throw ConcurrentModificationException.
            for (ForegroundListener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        activeCount--;

        if (activeCount == 0) {
            // app enter background
            for (ForegroundListener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }

}

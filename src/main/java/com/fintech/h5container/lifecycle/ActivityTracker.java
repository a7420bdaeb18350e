/*
 * Keeps a reference to each activity created while registered, split into ContainerActivity
 * instances and all others, so they can be finished as a group. A static initializer finds the
 * process Application through hidden framework calls, trying AppGlobals first and ActivityThread
 * second. That Application is used when register or unregister receives a null context. The lists
 * grow in onActivityCreated and shrink in onActivityDestroyed. closeAll finishes every tracked
 * activity, empties both lists and unregisters, while finishContainers only finishes the container
 * activities and leaves list upkeep to the destroy callbacks.
 */
package com.fintech.h5container.lifecycle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.fintech.h5container.activity.ContainerActivity;
import com.fintech.h5container.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static Application application;

    static {
        // Each failure is only logged. If both lookups fail, application stays null.
        try {
            // Hidden framework API, reached through reflection.
            @SuppressLint("PrivateApi")
            Class<?> appGlobalsClass = Class.forName("android.app.AppGlobals");
            Method getInitialApplicationMethod = appGlobalsClass.getMethod("getInitialApplication");
            application = (Application) getInitialApplicationMethod.invoke(null);
            // A null result is turned into an exception so that the catch block runs the
            // ActivityThread fallback.
            if (application == null) {
                throw new IllegalStateException("Static initialization of Applications must be on main thread.");
            }
        } catch (final Exception e) {
            LogUtil.error("OkHttpFactory", "Failed to get current application from AppGlobals." + e.getMessage());
            try {
                // Fallback when AppGlobals yields no application.
                @SuppressLint("PrivateApi")
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                @SuppressLint("DiscouragedPrivateApi")
                Method currentApplication = activityThreadClass.getMethod("currentApplication");
                application = (Application) currentApplication.invoke(null);
            } catch (Exception exception) {
                LogUtil.error("OkHttpFactory", "Failed to get current application from ActivityThread." + exception.getMessage());
            }
        }
    }

    /**
     * Holder idiom: the single instance is built on the first getInstance call, and class
     * initialization makes that build happen once.
     */
    private static class Holder {
        private static ActivityTracker instance = new ActivityTracker();
    }

    private List<Activity> containerActivities;
    private List<Activity> otherActivities;

    private ActivityTracker() {
        containerActivities = new ArrayList<>();
        otherActivities = new ArrayList<>();
    }

    public static ActivityTracker getInstance() {
        return ActivityTracker.Holder.instance;
    }


    /**
     * Called only from closeAll. A null context falls back to the Application found at class load.
     */
    private void unregister(Context context) {
        if (context == null) {
            LogUtil.error("h5Container", "context is null, cannot unregister");
            context = application;
        }
        Application application = (Application) context.getApplicationContext();
        application.unregisterActivityLifecycleCallbacks(this);
    }

    public void register(Context context) {
        if (context == null) {
            context = application;
        }
        Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(this);
    }

    public Context getApplication() {
        return application;
    }

    /**
     * Non-container activities are finished first, then container ones. Any activity already
     * finishing is skipped. The context argument is used only for unregistering.
     */
    public void closeAll(Context context) {
        if (otherActivities.size() > 0) {
            for (Activity activity : otherActivities) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }

        }

        if (containerActivities.size() > 0) {
            for (Activity activity : containerActivities) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
        // The destroy callbacks that would remove them are no longer heard once unregistered.
        otherActivities.clear();
        containerActivities.clear();

        unregister(context);
    }

    /**
     * The lists are not cleared here. Entries leave as each onActivityDestroyed arrives, which
     * needs the tracker to still be registered.
     */
    public void finishContainers() {
        if (containerActivities.size() > 0) {
            for (Activity activity : containerActivities) {
                activity.finish();
            }
        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (activity instanceof ContainerActivity) {
            containerActivities.add(activity);
        } else {
            otherActivities.add(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    /**
     * Activities created before register are in neither list and are ignored here.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        List<Activity> activities;
        if (otherActivities.contains(activity)) {
            activities = otherActivities;
        } else if (containerActivities.contains(activity)) {
            activities = containerActivities;
        } else {
            return;
        }
        activities.remove(activity);
    }

}

/*
 * Base Application that, only in the app's main process, stores itself as a static singleton,
 * counts started activities to detect moves between foreground and background, and passes
 * lifecycle and memory events to registered AppForegroundListener objects. Lifecycle tracking is
 * registered before the subclass hook initAppComponents runs. Subclasses also supply the UrlConfig
 * that the network layer reads. In every process on API 28 and later, a process whose name differs
 * from the package name gets its own WebView data directory suffix.
 */
package com.dratavia.kidreading.basic.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import com.dratavia.kidreading.basic.network.UrlConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseApplication extends MultiDexApplication {
    /**
     * Assigned only in the main process's onCreate. In any other process it stays null, so
     * getContext returns null and getAppResources throws NullPointerException.
     */
    private static BaseApplication instance;

    public static Resources getAppResources() {
        return getContext().getResources();
    }

    public static BaseApplication getContext() {
        return instance;
    }

    /**
     * Returns true only when a running process has this process's pid and is named exactly after
     * the package, which is the default main process name. A process such as "package:remote"
     * returns false.
     */
    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Static and set on the first transition to foreground, so the launch itself is not reported
     * as a foreground event. Only later returns from background call notifyAppForeground.
     */
    private static boolean firstForegroundDone;

    /**
     * Written only by the lifecycle callbacks. It is true while at least one activity is between
     * onActivityStarted and onActivityStopped.
     */
    public static boolean isInForeground;

    /**
     * Created on the first add. Null means no listener was ever added, which each notify method
     * checks. Removal never sets it back to null.
     */
    private List<AppForegroundListener> foregroundListeners;

    /**
     * Null is ignored. Adding the same listener twice stores it twice, so it is notified twice.
     */
    public void addAppForegroundListener(AppForegroundListener listener) {
        if (listener != null) {
            if (foregroundListeners == null) {
                foregroundListeners = new ArrayList<>();
            }
            foregroundListeners.add(listener);
        }
    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry, so a listener added twice needs
     * two removals.
     */
    public void removeAppForegroundListener(AppForegroundListener listener) {
        if (foregroundListeners != null) foregroundListeners.remove(listener);
    }

    /**
     * Listeners are called in the order they were added. A callback must not add or remove
     * listeners, because the list is iterated directly.
     */
    protected void notifyAppDestroy() {
        if (foregroundListeners != null)
            for (AppForegroundListener listener : foregroundListeners) {
                listener.onAppDestroy();
            }
    }

    protected void notifyAppLowMemory() {
        if (foregroundListeners != null)
            for (AppForegroundListener listener : foregroundListeners) {
                listener.onAppLowMemory();
            }
    }

    protected void notifyAppTrimMemory(int level) {
        if (foregroundListeners != null)
            for (AppForegroundListener listener : foregroundListeners) {
                listener.onAppTrimMemory(level);
            }
    }

    protected void notifyAppForeground() {
        if (foregroundListeners != null)
            for (AppForegroundListener listener : foregroundListeners) {
                listener.onAppForeground();
            }
    }

    protected void notifyAppBackground() {
        if (foregroundListeners != null)
            for (AppForegroundListener listener : foregroundListeners) {
                listener.onAppBackground();
            }
    }


    @Override
    public void onCreate() {
        super.onCreate();

        if (isMainProcess()) {
            instance = this;
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                // Example: A starts (empty list, so the app enters foreground), B starts, A stops
                // (one left), B stops (empty list, so the app goes to background).
                List<Activity> startedActivities = new ArrayList<>();

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Fires on every activity destruction, not only when the last activity goes
                    // away.
                    notifyAppDestroy();
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // The list is empty only before the first start or after every started
                    // activity has stopped, so this branch marks a transition into foreground.
                    if (startedActivities.size() <= 0) {
                        isInForeground = true;
                        if (!firstForegroundDone) {
                            firstForegroundDone = true;

                        } else {
                            notifyAppForeground();
                        }
                    }
                    // Added after the size check, so the first activity in the list is what
                    // triggers the transition.
                    startedActivities.add(activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    startedActivities.remove(activity);
                    // Reaching zero after a removal means the last visible activity stopped.
                    if (startedActivities.size() <= 0) {
                        isInForeground = false;
                        notifyAppBackground();
                    }
                }
            });
            // Runs after instance is set, so subclass setup can use getContext.
            initAppComponents();
        }

        // Placed outside the main-process check so secondary processes also get a separate WebView
        // directory.
        setWebViewDataDirectorySuffix();
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        notifyAppLowMemory();
        // Low memory is reported to listeners twice: first as onAppLowMemory, then also as
        // onAppDestroy.
        notifyAppDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        notifyAppTrimMemory(level);
    }


    /**
     * Callbacks run on whatever thread delivers the lifecycle or memory event.
     */
    public interface AppForegroundListener {

        void onAppForeground();

        void onAppBackground();

        void onAppDestroy();

        void onAppLowMemory();

        void onAppTrimMemory(int level);
    }

    protected abstract void initAppComponents();

    public abstract UrlConfig getUrlConfig();


    private void setWebViewDataDirectorySuffix() {
        // Application.getProcessName and WebView.setDataDirectorySuffix exist only from API 28.
        // The suffix must be set before WebView is first used in the process.
        if (Build.VERSION.SDK_INT >= 28) {
            String packageName = getPackageName();
            String processName = Application.getProcessName();
            if (!packageName.equals(processName)) {
                //解决多进程下WebView的问题
                WebView.setDataDirectorySuffix(Application.getProcessName());
            }
        }
    }
}

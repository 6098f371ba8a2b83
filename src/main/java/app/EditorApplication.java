/*
 * Records the Application in AppContextHolder as soon as its base context is attached, and tracks
 * the front activity through lifecycle callbacks, clearing it when that activity is destroyed.
 */
package app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.license.AppContextHolder;

/**
 * The app's Application: fills {@link AppContextHolder} before any other class of the app loads
 * and keeps its current activity up to date.
 */
public class EditorApplication extends Application implements Application.ActivityLifecycleCallbacks {

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // Passes the Application itself, not base, so the holder keeps the app-wide context.
        AppContextHolder.setContext(this);
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
        AppContextHolder.setActivity(activity);
    }

    @Override
    public void onActivityStarted(final Activity activity) {}

    @Override
    public void onActivityResumed(final Activity activity) {
        // Set on both create and resume, so coming back to an earlier activity makes it current
        // again.
        AppContextHolder.setActivity(activity);
    }

    @Override
    public void onActivityPaused(final Activity activity) {}

    @Override
    public void onActivityStopped(final Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(final Activity activity, final Bundle outState) {}

    @Override
    public void onActivityDestroyed(final Activity activity) {
        // Only the current activity clears the slot; a destroyed activity no longer in front
        // leaves the newer one in place.
        if (AppContextHolder.activity() == activity) {
            AppContextHolder.setActivity(null);
        }
    }
}

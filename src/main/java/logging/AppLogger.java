package logging;

import android.util.Log;

/**
 * The app's shared logger: one instance, writing to the system log under one tag.
 */
public final class AppLogger {
    private static final String TAG = "AppLogger";
    private static final AppLogger INSTANCE = new AppLogger();

    private AppLogger() {
    }

    public static AppLogger getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.d(TAG, message);
    }
}

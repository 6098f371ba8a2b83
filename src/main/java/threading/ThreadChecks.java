package threading;

import android.os.Looper;

/**
 * Guards for work that must not run on the main (UI) thread, such as network requests.
 */
public final class ThreadChecks {
    private ThreadChecks() {
    }

    public static void ensureBackgroundThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This must not run on the main thread");
        }
    }
}

package ly.img.android.pesdk.utils;

import android.os.SystemClock;
import android.util.Log;

/** Measures the time of one named task and logs it when stopped. */
public class PerformanceMonitor {

    private String name = "";
    private long startTime = -1;

    public void start(String name) {
        this.name = name;
        this.startTime = SystemClock.elapsedRealtime();
    }

    /** Logs and returns the milliseconds since {@link #start(String)}, or -1 if not started. */
    public long stop() {
        if (startTime < 0) {
            return -1;
        }
        long duration = SystemClock.elapsedRealtime() - startTime;
        startTime = -1;
        Log.d("PerformanceMonitor", name + " took " + duration + " ms");
        return duration;
    }
}

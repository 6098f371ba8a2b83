package camera;

import android.os.Build;

/** Camera features that depend on the platform version. */
public final class PlatformFeatures {
    private PlatformFeatures() {
    }

    /** CaptureRequest.CONTROL_ZOOM_RATIO exists from Android 11 (API 30) on. */
    public static boolean supportsZoomRatio() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}

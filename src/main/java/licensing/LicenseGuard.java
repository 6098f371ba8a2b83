package licensing;

import android.util.Log;

import app.license.Feature;

/** Reports a tool that is used without a licence for its feature. */
public final class LicenseGuard {

    private LicenseGuard() {}

    /** Logs the feature as unlicensed; it does not stop the caller. */
    public static void reportUnlicensed(final Feature feature) {
        Log.e("License", "The license does not include the feature " + feature + ".");
    }
}

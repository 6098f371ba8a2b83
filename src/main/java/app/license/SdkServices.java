package app.license;

import android.content.res.Resources;

/** What the licence code needs to know about the app and this editor. */
public final class SdkServices {

    /** The editor's version, compared with a licence's "minimum_sdk_version". */
    static final String VERSION_NAME = "2.4.0";

    private SdkServices() {}

    public static Resources getResources() {
        return AppContextHolder.getResources();
    }

    /** The app id that a licence's "app_identifiers" must name. */
    public static String getPackageName() {
        return AppContextHolder.getContext().getPackageName();
    }

    public static String getCleanedVersionName() {
        return VERSION_NAME;
    }
}

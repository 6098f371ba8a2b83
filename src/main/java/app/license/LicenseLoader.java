package app.license;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the licence of each product once: the asset {@link #ASSET_NAME} if the app ships one
 * (JSON or Base64), else the demo licence of the product. A licence that can't be read, is not
 * verified or does not include the product denies every feature.
 */
final class LicenseLoader {

    /** Where the app keeps its licence: an asset of this name. */
    static final String ASSET_NAME = "license";

    private static final String TAG = "License";

    // License.finalize() ends the process, so each License made stays referenced here.
    private static final List<License> made = new ArrayList<>();

    // The licence of each product that was asked for; null if it is denied.
    private static final Map<Product, License> licenses = new EnumMap<>(Product.class);

    private LicenseLoader() {}

    static synchronized boolean hasFeature(final Product product, final Feature feature) {
        if (!licenses.containsKey(product)) {
            licenses.put(product, load(product));
        }
        License license = licenses.get(product);
        return license != null && license.hasFeature(feature);
    }

    private static License load(final Product product) {
        String text;
        try {
            text = License.readAsset(ASSET_NAME);
        } catch (FileNotFoundException e) {
            return check(product, keep(new License(product)));
        } catch (IOException e) {
            Log.e(TAG, "The license could not be read.", e);
            return null;
        }
        return load(product, text);
    }

    /** The licence in the text if it is valid for the product, else null (and the reason is logged). */
    static synchronized License load(final Product product, final String text) {
        try {
            return check(product, keep(new License(text)));
        } catch (LicenseException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    private static License check(final Product product, final License license) {
        LicenseVerifier.VerificationResult result = new LicenseVerifier().verify(license);
        if (!result.isValid()) {
            Log.e(TAG, result.getErrorMessage());
            return null;
        }
        if (!license.hasProduct(product)) {
            Log.e(TAG, "The license does not include the product " + product + ".");
            return null;
        }
        return license;
    }

    private static synchronized License keep(final License license) {
        made.add(license);
        return license;
    }
}

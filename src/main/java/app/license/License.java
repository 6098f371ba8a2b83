/*
 * Parses a license document, given as plain JSON or Base64-encoded JSON from a string resource or
 * a caller string, into fields that the verifier and the feature checks read later. The
 * constructor first normalizes the text. It keeps a copy without the signature entry as the signed
 * payload, then reads owner, platform, identifiers, expiry and version, and derives the expired,
 * expiring-soon and demo flags from the current clock. Feature and product lists are built last,
 * with implicit extras for pre-2.4.0 licenses and a PESDK fallback for products. A separate
 * constructor builds an unsigned demo license for one product.
 */
package app.license;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Date;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class License {

    /**
     * Feature set granted by the demo constructor when the product is not PESDK; it adds TRIM,
     * AUDIO, VIDEO_LIBRARY and COMPOSITION to the PESDK set.
     */
    private static final Feature[] vesdkFeatures = {Feature.TRIM, Feature.TEXT, Feature.BRUSH, Feature.FOCUS, Feature.FRAME, Feature.MAGIC,
            Feature.CAMERA, Feature.FILTER, Feature.STICKER, Feature.OVERLAY,
            Feature.TRANSFORM, Feature.ADJUSTMENTS, Feature.TEXT_DESIGN, Feature.AUDIO,
            Feature.VIDEO_LIBRARY, Feature.COMPOSITION, Feature.ALLOW_CUSTOM_ASSET
    };

    /**
     * Feature set granted by the demo constructor for Product.PESDK; the demo license's features
     * field refers to this shared array directly.
     */
    private static final Feature[] pesdkFeatures = {Feature.TEXT, Feature.BRUSH, Feature.FOCUS, Feature.FRAME, Feature.MAGIC,
            Feature.CAMERA, Feature.FILTER, Feature.STICKER, Feature.OVERLAY,
            Feature.TRANSFORM, Feature.ADJUSTMENTS, Feature.TEXT_DESIGN, Feature.ALLOW_CUSTOM_ASSET
    };

    /**
     * Package-private so the verifier can read it; null when the license has no
     * minimum_sdk_version key, which makes the verifier skip its version check.
     */
    final String minimumSdkVersion;
    private final String[] domains;
    private final String owner;
    private final String signature;
    private final String[] appIdentifiers;
    private final String platform;
    private final String apiToken;
    /**
     * Normalized license text with the signature entry removed; the RSA signature is checked
     * against exactly these characters, so any change to normalization changes what verifies.
     */
    private final String signedData;
    private final boolean enterpriseLicense;
    private final boolean expiringSoon;
    private final boolean expired;
    /**
     * True for the demo constructor and for any parsed license whose expiry has passed; demo
     * licenses match every app identifier.
     */
    private final boolean demo;
    private final String sdkVersion;
    private final Feature[] features;
    /**
     * Not final, but assigned on every constructor path; entries can be null when a product name
     * is unknown to Product.fromName.
     */
    private Product[] products;

    /**
     * Loads the license text from a string resource via the application context and parses it with
     * the offline flag set.
     */
    License(int stringResource) throws LicenseException {
        this(getResourceString(stringResource), true);
    }

    static String getResourceString(int resourceId) {
        return AppContextHolder.getContext().getString(resourceId);
    }

    private String stripSignature(String licenseData) {
        // Removes the signature entry, including the comma before it, up to
        // the closing brace; the signature is expected to be the last key.
        int start = licenseData.indexOf("\"signature\"");
        // Example: for {"a":1,"signature":"x"} the key's opening quote is at index 7, so start
        // becomes 6 (the comma) and end is the index of the final brace, leaving {"a":1}. Text
        // without the key returns an empty string, but json.getString("signature") in the
        // constructor then throws anyway.
        if (start >= 0) {
            start -= 1;
            int end = licenseData.length() - 1;
            StringBuilder builder = new StringBuilder(licenseData);
            // StringBuilder.delete treats end as exclusive, so the character at length-1, the
            // closing brace, is kept.
            builder.delete(start, end);
            return builder.toString();
        }
        return "";
    }

    /**
     * Applied to the signature value so that a Base64 signature wrapped across lines decodes as
     * one string.
     */
    private String removeLineBreaks(String value) {
        return value.replace("\n", "").replace("\r", "");
    }

    /**
     * Reads an asset by its path inside the assets folder and decodes it as UTF-8; the buffer is
     * sized from the stream's available() count.
     */
    static String readAsset(final String name) throws IOException {
        InputStream inputStream = SdkServices.getResources().getAssets().open(name);
        byte[] buffer = new byte[inputStream.available()];
        inputStream.read(buffer);
        inputStream.close();
        return new String(buffer, "UTF-8");
    }

    final String getApiToken() {
        return apiToken;
    }

    /**
     * Logs the expiry message ten times when expired but still answers from the feature list, so
     * expiry alone does not withdraw features. Throws the unchecked LicenseVersionException when
     * the list is empty, which is the case for any parsed license without a features key, even if
     * pre-2.4.0 extras were computed.
     */
    final boolean hasFeature(Feature feature) {
        if (expired) {
            for (int i = 0; i < 10; i++) {
                Log.e("VENDOR", "Your trial license has expired. Please contact our sales staff at sales@vendor.example.");
            }
        }

        if (features.length == 0) {
            throw new LicenseVersionException("Please update your Licence version");
        }

        // Linear search by identity; enum constants are singletons, so == is enough.
        for (int i = 0; i < features.length; i++) {
            if (features[i] == feature) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same identity search over products; the array is set on every construction path, though
     * single entries may be null.
     */
    final boolean hasProduct(Product product) {
        for (Product productI : this.products) {
            if (product == productI) {
                return true;
            }
        }
        return false;
    }

    final boolean matchesAppIdentifier(String bundleIdentifier) {
        // Demo licenses skip matching, which also keeps the null appIdentifiers of the demo
        // constructor from being read.
        if (demo) {
            return true;
        }
        // Example: with identifier com.example.app, both com.example.app and COM.EXAMPLE.APP.TEST
        // match, but com.example.app.debug does not.
        for (int i = 0; i < appIdentifiers.length; i++) {
            // The identifier itself or the identifier plus the .test suffix
            if (appIdentifiers[i].equalsIgnoreCase(bundleIdentifier) || (appIdentifiers[i] + ".test").equalsIgnoreCase(bundleIdentifier)) {
                return true;
            }
        }
        return false;
    }

    // Terminates the process when this object is garbage collected.
    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        System.exit(0);
    }

    final String[] getDomains() {
        return domains;
    }

    final String getSignedData() {
        return signedData;
    }

    final String getPlatform() {
        return platform;
    }

    final String getSignature() {
        return signature;
    }

    final boolean isDemo() {
        return demo;
    }

    /**
     * Parses a caller-supplied license string, as plain or Base64 JSON, with the offline flag
     * cleared.
     */
    License(final String serialiedLicenceInfo) throws LicenseException {
        this(serialiedLicenceInfo, false);
    }

    /**
     * Three-part numeric version used to compare the license's version fields; it implements raw
     * Comparable, so compareTo takes any Object.
     */
    static class SemVersion implements Comparable {
        /**
         * Takes the first run of digits plus up to two further digit runs, each after an optional
         * dot.
         */
        private static Pattern version_pattern = Pattern.compile("([0-9]+)[.]?([0-9]*)[.]?([0-9]*)");
        int major;
        int minor;
        int patch;

        SemVersion(int major, int minor, int patch) {
            this.major = major;
            this.minor = minor;
            this.patch = patch;
        }

        /**
         * Example: "2.3.9-beta" matches at "2.3.9", giving 2, 3, 9. Text with no digit, or with a
         * digit run too long for an int, ends in a ParseException; in the second case the
         * NumberFormatException is printed first.
         */
        static SemVersion parse(String version) throws ParseException {
            Matcher m = version_pattern.matcher(version);
            try {
                if (m.find()) {
                    MatchResult mr = m.toMatchResult();
                    String major_str = mr.groupCount() >= 1 ? mr.group(1) : "1";
                    String minor_str = mr.groupCount() >= 2 ? mr.group(2) : "0";
                    String patch_str = mr.groupCount() >= 3 ? mr.group(3) : "0";
                    // Prefixing "0" turns an empty group into "0" and leaves numbers unchanged, so
                    // "7" gives groups "7", "" and "" and parses as 7.0.0.
                    int major = Integer.parseInt("0" + major_str);
                    int minor = Integer.parseInt("0" + minor_str);
                    int patch = Integer.parseInt("0" + patch_str);
                    return new SemVersion(major, minor, patch);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            throw new ParseException("Version string \"" + version + "\" is not in SemVersion Format", 0);
        }

        /**
         * Compares major, then minor, then patch, returning only -1, 0 or 1; for example, 2.3.9
         * against 2.4.0 returns -1 at the minor step without looking at patch.
         */
        public int compareWith(SemVersion other) {
            if (this.major < other.major) {
                return -1;
            } else if (this.major > other.major) {
                return 1;
            }
            if (this.minor < other.minor) {
                return -1;
            } else if (this.minor > other.minor) {
                return 1;
            }
            if (this.patch < other.patch) {
                return -1;
            } else if (this.patch > other.patch) {
                return 1;
            }
            return 0;
        }

        @Override
        public int compareTo(Object other) {
            // The cast throws ClassCastException for anything other than a SemVersion.
            return compareWith((SemVersion) other);
        }

    }

    /**
     * The order inside matters because signedData must come from the same normalized text that is
     * then parsed; every final field must be assigned on each path that does not throw.
     */
    private License(String serialiedLicenceInfo, final boolean isOffline) throws LicenseException {
        String usedLicenceInfo = serialiedLicenceInfo.trim();
        // Base64 encoded json
        if (!usedLicenceInfo.startsWith("{")) {
            // Anything not starting with { is taken as Base64; the decoded bytes become a String
            // in the platform default charset and are trimmed again.
            usedLicenceInfo = new String(Base64.decode(usedLicenceInfo, Base64.DEFAULT)).trim();
        } else {
            // Remove line breaks and spaces from plain json
            if (usedLicenceInfo.indexOf("\n") >= 0) {
                // When a newline is present, every space is removed as well, including any inside
                // string values, so signedData and all parsed strings reflect that compacted text;
                // single-line JSON is kept as is.
                usedLicenceInfo = usedLicenceInfo.replace("\n", "").replace("\r", "").replace(" ", "");
            }
        }

        try {
            // Remove signature before creating data
            signedData = stripSignature(usedLicenceInfo);
            JSONObject json = new JSONObject(usedLicenceInfo);
            signature = removeLineBreaks(json.getString("signature"));

            // Update the domains list
            JSONArray domains = json.getJSONArray("domains");
            this.domains = new String[domains.length()];
            for (int i = 0; i < this.domains.length; ++i) {
                this.domains[i] = domains.getString(i);
            }

            // Fetch other license stuff
            owner = json.getString("owner");
            // A missing version defaults to "2.0", which is below 2.4.0 and so earns the implicit
            // features added below.
            sdkVersion = json.has("version") ? json.getString("version") : "2.0";
            platform = json.getString("platform");
            apiToken = json.getString("api_token");
            enterpriseLicense = json.getBoolean("enterprise_license");
            minimumSdkVersion = json.has("minimum_sdk_version") ? json.getString("minimum_sdk_version") : null;

            // Store all bundle identifiers
            JSONArray appIdentifiers = json.getJSONArray("app_identifiers");
            this.appIdentifiers = new String[appIdentifiers.length()];
            for (int i = 0; i < appIdentifiers.length(); ++i) {
                this.appIdentifiers[i] = appIdentifiers.getString(i);
            }

            long expiresAt;
            // A missing or JSON-null expires_at becomes Long.MAX_VALUE, so the license never
            // counts as expired or expiring soon.
            if (json.has("expires_at") && !json.isNull("expires_at")) {
                expiresAt = json.getLong("expires_at");
            } else {
                expiresAt = Long.MAX_VALUE;
            }

            // Both values are Unix seconds; Date.getTime returns milliseconds, hence the division.
            long currentDate = new Date().getTime() / 1000L;
            // An expired license is also marked demo, so it matches any app identifier; the
            // verifier still checks its signature because the signature is non-null.
            if (expiresAt < currentDate) {
                expiringSoon = false;
                expired = true;
                demo = true;
            } else if (expiresAt - 60 * 60 * 24 * 2 < currentDate) {
                // Inform the user if it expires soon.
                expiringSoon = true;
                // Expiring soon means within 172800 seconds (two days); for example, expiresAt =
                // now + 100000 gives now - 72800 < now, so this branch runs.
                expired = false;
                demo = false;
                // in seconds
                final long expirationMillis = expiresAt;
                // The toast is posted to the main looper because the constructor may run on any
                // thread, while Toast needs a looper thread.
                Handler mainLooper = new Handler(Looper.getMainLooper());
                mainLooper.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AppContextHolder.getContext(), "Your PESDK license expire soon at: " + new Date(expirationMillis * 1000).toString(), Toast.LENGTH_LONG).show();
                    }
                });

            } else {
                expiringSoon = false;
                expired = false;
                demo = false;
            }

            // Licenses older than version 2.4.0 get these features implicitly
            Feature[] additionalFeatures = new Feature[0];
            // Example: version "2.3.1" compares as -1 against 2.4.0, so a non-enterprise license
            // gets ALLOW_CUSTOM_ASSET and WHITE_LABEL and an enterprise one also gets
            // NO_EXPORT_TRACKING; "2.4" and later get none.
            try {
                SemVersion sdk = SemVersion.parse(sdkVersion);
                SemVersion sdkWithNewLicenseFormat = new SemVersion(2, 4, 0);
                if (sdk.compareWith(sdkWithNewLicenseFormat) < 0) {
                    additionalFeatures = enterpriseLicense ?
                            new Feature[]{Feature.NO_EXPORT_TRACKING, Feature.ALLOW_CUSTOM_ASSET, Feature.WHITE_LABEL} :
                            new Feature[]{Feature.ALLOW_CUSTOM_ASSET, Feature.WHITE_LABEL};
                }
            } catch (ParseException e) {
                // Unparsable version: no additional features
            }

            // Listed features come first and the extras are appended; for example, three listed
            // names and two extras give a five-entry array with the extras at indices 3 and 4.
            // Without a features key the array stays empty and the extras are dropped.
            if (json.has("features")) {
                JSONArray latestFeatures = json.getJSONArray("features");

                // Insert additionalFeatures at the end. May contain enterprise specific features.
                int size = latestFeatures.length();
                features = new Feature[size + additionalFeatures.length];
                for (int i = 0; i < size; ++i) {
                    features[i] = Feature.fromName(latestFeatures.getString(i));
                }
                System.arraycopy(additionalFeatures, 0, features, size, additionalFeatures.length);
            } else {
                features = new Feature[0];
            }
            // Any exception while reading products falls back to PESDK alone, as does a missing
            // products key.
            try {
                if (json.has("products")) {
                    JSONArray products = json.getJSONArray("products");
                    this.products = new Product[products.length()];
                    for (int i = 0; i < products.length(); i++) {
                        this.products[i] = Product.fromName(products.getString(i));
                    }
                } else {
                    this.products = new Product[]{Product.PESDK};
                }
            } catch (Exception e) {
                this.products = new Product[]{Product.PESDK};
            }
        } catch (JSONException e) {
            // Any missing required key, such as domains, owner, platform, api_token,
            // enterprise_license, app_identifiers or signature, or any value that cannot be
            // converted, ends here as a LicenseException with the JSON error as its cause.
            throw new LicenseException("The license file could not be parsed.", e);
        }
    }

    //Default Demo Mode:
    License(Product product) {
        // Demo license for one product: no signature, signed data or app identifiers, the package
        // name as API token, and the product's static feature set. The verifier skips the
        // signature check because signature is null and demo is true.
        this.domains = new String[]{"https://api.vendor.example"};
        this.owner = "DEMO";
        this.signature = null;
        this.appIdentifiers = null;
        this.platform = "android";
        this.apiToken = SdkServices.getPackageName();
        this.signedData = null;
        this.enterpriseLicense = false;
        this.expiringSoon = false;
        this.expired = false;
        this.demo = true;
        this.sdkVersion = "2.4";
        this.minimumSdkVersion = null;
        this.features = product == Product.PESDK ? pesdkFeatures : vesdkFeatures;
        this.products = new Product[]{product};
    }

}

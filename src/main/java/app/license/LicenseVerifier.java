/*
 * Decides whether a License may be used, returning a VerificationResult instead of throwing.
 * verify runs two stages in order: first the minimum SDK version check and the RSA signature check
 * over the license's signed data, then the platform and app identifier check. The message of the
 * first failure becomes the result's error message, and a valid result carries no message.
 */
package app.license;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;

public final class LicenseVerifier {

    /**
     * The platform comparison ignores case; the bundle check uses the running app's package name,
     * and demo licenses pass it unconditionally.
     */
    private void checkPlatformAndBundle(final License license) throws LicenseException {
        if (!license.getPlatform().equalsIgnoreCase("android")) {
            throw new LicenseException("The license that you specified is for another platform. Please download your license for the Android platform from your customer dashboard at https://www.vendor.example/login.");
        }
        if (!license.matchesAppIdentifier(SdkServices.getPackageName())) {
            throw new LicenseException("The bundle identifiers that you specified in your license file do not match the app's bundle identifier. Please update and redownload your license from your customer dashboard at https://www.vendor.example/login.");
        }
    }

    private void verifySignature(final License license) throws LicenseException, SignatureException {

        // Check that this SDK version meets the license's minimum SDK version
        try {
            // Example: with SDK version 7.1.0 and a minimum of 7.2, compareWith returns -1 and the
            // license is rejected; equal versions pass. A parse failure of either string is
            // printed and the check is skipped.
            if (license.minimumSdkVersion != null) {
                License.SemVersion needed = License.SemVersion.parse(SdkServices.getCleanedVersionName());
                License.SemVersion fulfilled = License.SemVersion.parse(license.minimumSdkVersion);
                if (needed.compareWith(fulfilled) < 0) {
                    throw new LicenseException("This license is designed for a newer version of the SDK");
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The check is skipped only for a license that has no signature and is demo, which is the
        // demo constructor's case; expired parsed licenses are demo but still signed, so they are
        // checked.
        if (license.getSignature() != null || !license.isDemo()) {
            //Verify signature with public key
            PublicKey publicKey = loadPublicKey();
            String signature = license.getSignature();
            // The signature is Base64; the signed payload is the stripped license text encoded
            // with the platform default charset.
            byte[] signatureData = Base64.decode(signature, Base64.DEFAULT);
            byte[] inputData = license.getSignedData().getBytes();
            Signature publicSignatureInstance;
            boolean isVerified = false;

            // Algorithm or key errors are printed and leave isVerified false, so they end in the
            // same rejection as a bad signature; a SignatureException instead propagates to
            // verify.
            try {
                publicSignatureInstance = Signature.getInstance("SHA256withRSA");
                publicSignatureInstance.initVerify(publicKey);
                publicSignatureInstance.update(inputData);
                isVerified = publicSignatureInstance.verify(signatureData);
            } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                e.printStackTrace();
            }
            if (!isVerified) {
                throw new LicenseException("The signature of your license is not valid. Please try to redownload your license from your customer dashboard at https://www.vendor.example/login.");
            }
        }
    }

    /**
     * Builds the RSA public key from an embedded Base64 X.509 SubjectPublicKeyInfo encoding; it
     * returns null if the key cannot be built, which makes initVerify fail and the license be
     * rejected.
     */
    private PublicKey loadPublicKey() {
        byte[] decodedKey = Base64.decode("MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEApyrjkkhdA7Si3lEBqQLD\n" + "8akWnd7jMCy7PQ5oKky4VDjHMFDR9cISLloI+X1bh/MJp71mdMWpYUfGl3A/Y3Og\n" + "03iKJMlrtcchDaSBI7oB7Dmr9sFfRdCKL4CbVPFQuGy4qj37dpESg61TCr7Poj50\n" + "Ff7b2idrnqB6uq5K4OrPYJyxa2QgI6VmSBJmp34xOC6YvTNK4iu2OsWsMtW2GkaR\n" + "0qD9Ge74ya4O354peaZGdaVvh01wJ7lT0eL0a6I8G5JzsfGRIZuavmzWb+fArGTW\n" + "0rONuD8jnXRwfsgmWAKIQgQgAeiIF9Y09H/zSSf5eb/NMKctOXcQ6qTUTBqW111x\n" + "Brhl5Ztmxs0SMNgMqxVP+9+tzsdomx4HucvF6GEwhtbmAB8hboWs/OjmmpvHnTUs\n" + "LkMcu37eCXidh0A+zEVIotmuO/LQS2rUz/1FbvWj5BFdn2Bp2QU2gCmoV+rak/sx\n" + "DFmc1jZTLsyD1foBAZ6uI7KIvaZ1NRx2cYYzzpUxH1fvk2bb4mnrZWcU0fALRJYP\n" + "1OLkVMMmsb0SOkNHUkwUzWMzhGpnkX8E4qvSMnqQCuluqQ3e5+f+xp4gf58EhvV0\n" + "2nqyQ+aSzxZsWDGlkUZG9GxRBAYPDkqQ7JGU/vWdjXu+FzsK3GbgjZTgKWSKvU3g\n" + "OIpYWB/GJLdzcHYyuOGxGF8CAwEAAQ==", Base64.DEFAULT);
        KeyFactory keyFactory;
        PublicKey publicKey = null;

        try {
            keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec pubKey = new X509EncodedKeySpec(decodedKey);
            publicKey = keyFactory.generatePublic(pubKey);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
        }

        return publicKey;

    }

    /**
     * LicenseException messages pass through unchanged to the result, while a SignatureException
     * is replaced by a fixed message.
     */
    public VerificationResult verify(final License license) {
        // Verify license
        try {
            verifySignature(license);
            checkPlatformAndBundle(license);
        } catch (LicenseException e) {
            return new VerificationResult(Boolean.FALSE, e.getMessage(), null);
        } catch (SignatureException e) {
            return new VerificationResult(Boolean.FALSE, "Signature of given license was invalid.", null);
        }

        return new VerificationResult(Boolean.TRUE, null, license.getApiToken());
    }

    /**
     * Inner non-static class, so instances are tied to a verifier; valid is boxed and isValid
     * unboxes it.
     */
    public class VerificationResult {
        Boolean valid;
        String errorMessage;

        VerificationResult(	Boolean valid, String errorMessage, String apiToken) {
            this.valid = valid;
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public boolean isValid() {
            return valid;
        }
    }

}

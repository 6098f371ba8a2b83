package app.license;

/** A licence that can't be read or that is not valid for this app. */
public class LicenseException extends Exception {

    public LicenseException(final String message) {
        super(message);
    }

    public LicenseException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

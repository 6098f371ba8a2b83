package app.license;

/** A licence in a format that lists no features; thrown by the feature check. */
public class LicenseVersionException extends RuntimeException {

    public LicenseVersionException(final String message) {
        super(message);
    }
}

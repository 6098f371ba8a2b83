package license;

/** Three values that AppConstants copies. */
public final class License {

    public static int valueB;
    public static int valueC;
    public static int valueD;

    private License() {}
}

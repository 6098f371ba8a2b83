package app.license;

/**
 * A feature that a licence grants; {@link ProductType#hasFeature(Feature)} checks it.
 */
public enum Feature {
    TRIM,
    TEXT,
    BRUSH,
    FOCUS,
    FRAME,
    MAGIC,
    CAMERA,
    FILTER,
    STICKER,
    OVERLAY,
    TRANSFORM,
    ADJUSTMENTS,
    TEXT_DESIGN,
    AUDIO,
    VIDEO_LIBRARY,
    COMPOSITION,
    ALLOW_CUSTOM_ASSET,
    NO_EXPORT_TRACKING,
    WHITE_LABEL;

    /**
     * The feature of a name in a licence's "features" list (the constant's name in any case),
     * or null if the name is unknown.
     */
    public static Feature fromName(final String featureName) {
        for (Feature feature : Feature.values()) {
            if (feature.name().equalsIgnoreCase(featureName)) {
                return feature;
            }
        }
        return null;
    }
}

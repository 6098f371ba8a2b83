package blend;

/**
 * How an overlay is blended with the image under it. Parcels keep the ordinal, so the order of
 * the constants is fixed.
 */
public enum BlendMode {
    COLORBURN,
    DARKEN,
    HARDLIGHT,
    LIGHTEN,
    MULTIPLY,
    NORMAL,
    OVERLAY,
    SCREEN,
    SOFTLIGHT
}

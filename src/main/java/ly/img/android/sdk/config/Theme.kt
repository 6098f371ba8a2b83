package ly.img.android.sdk.config

/**
 * A named theme of a configuration's custom values. Runtime themes are not applied on Android,
 * so it holds nothing that is read.
 */
class Theme

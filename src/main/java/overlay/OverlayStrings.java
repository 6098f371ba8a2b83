package overlay;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class OverlayStrings {
    public static final int toolName = R.string.pesdk_overlay_title_name;
    public static final int blendNormal = R.string.pesdk_overlay_blend_normal;
    public static final int blendColorBurn = R.string.pesdk_overlay_blend_color_burn;
    public static final int blendDarken = R.string.pesdk_overlay_blend_darken;
    public static final int blendHardLight = R.string.pesdk_overlay_blend_hard_light;
    public static final int blendLighten = R.string.pesdk_overlay_blend_lighten;
    public static final int blendMultiply = R.string.pesdk_overlay_blend_multiply;
    public static final int blendOverlay = R.string.pesdk_overlay_blend_overlay;
    public static final int blendScreen = R.string.pesdk_overlay_blend_screen;
    public static final int blendSoftLight = R.string.pesdk_overlay_blend_soft_light;

    private OverlayStrings() {
    }
}

package frame;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class FrameStrings {
    public static final int toolName = R.string.pesdk_frame_title_name;
    public static final int widthOption = R.string.pesdk_frame_button_width;
    public static final int opacityOption = R.string.pesdk_frame_button_opacity;
    public static final int replaceOption = R.string.pesdk_frame_button_replace;
    public static final int noneName = R.string.pesdk_frame_asset_none;

    private FrameStrings() {
    }
}
